package pl.com.rennemex.android.mobile.ksef;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int actionbar_text = 2131034139;

        public static int background_card = 2131034142;

        public static int background_drag_overlay = 2131034143;

        public static int background_light = 2131034146;

        public static int background_primary = 2131034149;

        public static int background_secondary = 2131034150;

        public static int button_text = 2131034159;

        public static int color_accent = 2131034166;

        public static int color_navigation_bar = 2131034167;

        public static int color_primary = 2131034168;

        public static int color_primary_dark = 2131034169;

        public static int color_status_bar = 2131034170;

        public static int dialog_icon = 2131034215;

        public static int gray_elevation_overlay = 2131034224;

        public static int invoice_accepted = 2131034227;

        public static int invoice_icon = 2131034228;

        public static int invoice_rejected = 2131034229;

        public static int list_item_border = 2131034230;

        public static int list_item_default = 2131034231;

        public static int status_error = 2131035074;

        public static int status_success = 2131035075;

        public static int status_warning = 2131035076;

        public static int text_disabled = 2131035083;

        public static int text_hint = 2131035084;

        public static int text_link = 2131035085;

        public static int text_on_accent = 2131035086;

        public static int text_on_dark = 2131035087;

        public static int text_primary = 2131035088;

        public static int text_secondary = 2131035089;
    }

    public static final class dimen {
        private dimen() {}

        public static int button_icon_height = 2131099739;

        public static int button_icon_width = 2131099740;

        public static int card_padding = 2131099741;

        public static int dashboard_button_height = 2131099753;

        public static int logo_height = 2131099820;

        public static int logo_width = 2131099821;

        public static int padding_dashboard = 2131100686;

        public static int text_large = 2131100694;

        public static int text_medium = 2131100695;

        public static int text_normal = 2131100696;

        public static int text_small = 2131100697;
    }

    public static final class drawable {
        private drawable() {}

        public static int button_background_shape = 2131165314;

        public static int list_item_shape = 2131165343;

        public static int logo = 2131165344;

        public static int outline_approval_delegation_24 = 2131165418;

        public static int outline_approval_delegation_off_24 = 2131165419;

        public static int outline_arrow_back_24 = 2131165420;

        public static int outline_arrow_forward_24 = 2131165421;

        public static int outline_calendar_month_24 = 2131165422;

        public static int outline_cloud_download_24 = 2131165423;

        public static int outline_edit_note_24 = 2131165424;

        public static int outline_filter_list_24 = 2131165426;

        public static int outline_filter_list_off_24 = 2131165427;

        public static int outline_library_books_24 = 2131165428;

        public static int outline_passkey_24 = 2131165429;

        public static int outline_preview_24 = 2131165430;

        public static int outline_save_24 = 2131165431;

        public static int outline_security_24 = 2131165432;

        public static int outline_send_24 = 2131165433;

        public static int outline_settings_24 = 2131165434;
    }

    public static final class id {
        private id() {}

        public static int action_date_range = 2131230780;

        public static int action_download_ksef = 2131230782;

        public static int action_info = 2131230784;

        public static int action_invoice_notes = 2131230785;

        public static int action_invoice_preview = 2131230786;

        public static int action_invoices_office = 2131230787;

        public static int action_settings_booking_office = 2131230793;

        public static int action_settings_ksef = 2131230794;

        public static int action_settings_params = 2131230795;

        public static int app_info = 2131230811;

        public static int button_certificate = 2131230834;

        public static int button_private_key = 2131230835;

        public static int certificate_maturity = 2131230844;

        public static int certificate_status = 2131230845;

        public static int check_xml_zipped = 2131230848;

        public static int client_buyer = 2131230854;

        public static int client_seller = 2131230855;

        public static int date_from = 2131230878;

        public static int date_range = 2131230880;

        public static int date_to = 2131230881;

        public static int dialog_message = 2131230894;

        public static int empty = 2131230920;

        public static int gross_amount = 2131230952;

        public static int invoice_date = 2131230976;

        public static int invoice_ksef_ref = 2131230977;

        public static int invoice_notes = 2131230978;

        public static int invoice_ref = 2131230979;

        public static int item_background = 2131230983;

        public static int ksef_nip = 2131230987;

        public static int ksef_nip_layout = 2131230988;

        public static int list_next = 2131230999;

        public static int list_previous = 2131231000;

        public static int list_send = 2131231001;

        public static int office_email_address = 2131231085;

        public static int office_letter_subject = 2131231086;

        public static int office_letter_template = 2131231087;

        public static int password = 2131231115;

        public static int private_key = 2131231129;

        public static int private_key_layout = 2131231130;

        public static int private_key_prompt = 2131231131;

        public static int private_key_status = 2131231132;

        public static int progressIndicator = 2131231133;

        public static int recycler = 2131231139;

        public static int remember_password = 2131231141;

        public static int rootLayout = 2131231149;

        public static int save_html = 2131231153;

        public static int settings_ksef_save = 2131231179;

        public static int settings_office_save = 2131231180;

        public static int settings_program_save = 2131231181;

        public static int title = 2131231254;

        public static int webContainer = 2131231287;

        public static int webView = 2131231288;
    }

    public static final class layout {
        private layout() {}

        public static int dashboard = 2131427359;

        public static int dialog_message = 2131427375;

        public static int info = 2131427380;

        public static int invoice_list = 2131427381;

        public static int invoice_list_item = 2131427382;

        public static int invoice_preview = 2131427383;

        public static int item_invoice_notes = 2131427384;

        public static int setup_booking_office = 2131427463;

        public static int setup_date_range = 2131427464;

        public static int setup_ksef = 2131427465;

        public static int setup_ksef_password = 2131427466;

        public static int setup_program = 2131427467;
    }

    public static final class menu {
        private menu() {}

        public static int info_menu = 2131558400;

        public static int invoice_list_item_menu = 2131558401;

        public static int invoice_list_menu = 2131558402;

        public static int invoice_menu = 2131558403;

        public static int setting_ksef_menu = 2131558404;

        public static int setting_office_menu = 2131558405;

        public static int setting_program_menu = 2131558406;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int mobile_business_logo = 2131623936;
    }

    public static final class string {
        private string() {}

        public static int action_date_range = 2131755035;

        public static int action_download_ksef = 2131755036;

        public static int action_invoices_list = 2131755037;

        public static int action_settings_accounting_office = 2131755038;

        public static int action_settings_ksef_certificate = 2131755039;

        public static int action_settings_params = 2131755040;

        public static int app_name = 2131755063;

        public static int ask_send_zipped_invoices = 2131755079;

        public static int author = 2131755080;

        public static int booking_office_email_hint = 2131755087;

        public static int booking_office_letter_hint = 2131755088;

        public static int booking_office_prompt = 2131755089;

        public static int booking_office_subject_hint = 2131755090;

        public static int certificate_blocked = 2131755103;

        public static int certificate_exception = 2131755104;

        public static int certificate_expire_after_tomorrow = 2131755105;

        public static int certificate_expire_soon = 2131755106;

        public static int certificate_expire_tomorrow = 2131755107;

        public static int certificate_expired = 2131755108;

        public static int certificate_validation = 2131755109;

        public static int contact_letter_prompt = 2131755114;

        public static int date_from_hint = 2131755116;

        public static int date_range_error = 2131755117;

        public static int date_to_hint = 2131755118;

        public static int empty_in_progress = 2131755119;

        public static int empty_list = 2131755120;

        public static int file_provider_authority = 2131755132;

        public static int header_invoice = 2131755133;

        public static int header_invoice_authorized = 2131755134;

        public static int header_invoice_details = 2131755135;

        public static int header_invoice_list_ksef = 2131755136;

        public static int header_invoice_list_office = 2131755137;

        public static int header_invoice_other = 2131755138;

        public static int header_invoice_purchase = 2131755139;

        public static int header_invoice_sale = 2131755140;

        public static int header_setup_booking_office = 2131755141;

        public static int header_setup_ksef = 2131755142;

        public static int header_setup_program = 2131755143;

        public static int invoice_accepted_title = 2131755146;

        public static int invoice_list_range = 2131755147;

        public static int invoice_list_title = 2131755148;

        public static int invoice_notes_label = 2131755149;

        public static int invoice_rejected_title = 2131755150;

        public static int ksef_api_session_authentication = 2131755152;

        public static int ksef_api_session_authentication_failed = 2131755153;

        public static int ksef_api_session_authentication_rejected = 2131755154;

        public static int ksef_api_session_connecting = 2131755155;

        public static int ksef_api_session_connection_error = 2131755156;

        public static int ksef_api_session_download_xml = 2131755157;

        public static int ksef_api_session_download_xml_exception = 2131755158;

        public static int ksef_api_session_expired = 2131755159;

        public static int ksef_certificate = 2131755160;

        public static int ksef_certificate_file = 2131755161;

        public static int ksef_certificate_files_prompt = 2131755162;

        public static int ksef_nip = 2131755163;

        public static int ksef_nip_error = 2131755164;

        public static int ksef_not_selected_crt_pem = 2131755165;

        public static int ksef_not_selected_key = 2131755166;

        public static int ksef_private_key = 2131755167;

        public static int ksef_private_key_no_password = 2131755168;

        public static int ksef_private_key_password_request = 2131755169;

        public static int ksef_private_key_remember_password = 2131755170;

        public static int ksef_registered = 2131755171;

        public static int letter_invoice_authorized = 2131755172;

        public static int letter_invoice_other = 2131755173;

        public static int letter_invoice_purchase = 2131755174;

        public static int letter_invoice_sale = 2131755175;

        public static int menu_invoice_preview = 2131755215;

        public static int metadata_request_exception = 2131755216;

        public static int metadata_request_exception_limit = 2131755217;

        public static int metadata_request_exception_simple = 2131755218;

        public static int metadata_request_progress = 2131755219;

        public static int next_list = 2131755288;

        public static int previous_list = 2131755298;

        public static int program_settings_prompt = 2131755299;

        public static int send_to_office = 2131755304;

        public static int sending_in_progress = 2131755305;

        public static int store_invoice_list_authorized = 2131755309;

        public static int store_invoice_list_other = 2131755310;

        public static int store_invoice_list_purchase = 2131755311;

        public static int store_invoice_list_sale = 2131755312;

        public static int store_invoice_set_sent = 2131755313;

        public static int title_error = 2131755315;

        public static int title_info = 2131755316;

        public static int title_warning = 2131755317;
    }

    public static final class style {
        private style() {}

        public static int ActionBarTheme = 2131820544;

        public static int AppDialogTheme = 2131820556;

        public static int AppTheme = 2131820557;

        public static int AppTheme_NoActionBar = 2131820558;
    }

    public static final class xml {
        private xml() {}

        public static int file_provider_paths = 2131951616;
    }
}
