package pl.com.rennemex.android.mobile.library;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int custom_background_light = 0x7f05003b;
        public static int custom_color_accent = 0x7f05003c;
        public static int custom_color_list_popup_background = 0x7f05003d;
        public static int custom_color_primary = 0x7f05003e;
        public static int custom_color_primary_dark = 0x7f05003f;
        public static int custom_color_text_default = 0x7f050040;
    }

    public static final class dimen {
        private dimen() {}

        public static int app_margin_default = 0x7f060051;
        public static int app_margin_small = 0x7f060052;
        public static int app_padding_default = 0x7f060053;
        public static int app_padding_large = 0x7f060054;
        public static int app_padding_popup = 0x7f060055;
        public static int app_text_large = 0x7f060056;
        public static int app_text_medium = 0x7f060057;
        public static int app_text_normal = 0x7f060058;
        public static int app_text_small = 0x7f060059;
    }

    public static final class drawable {
        private drawable() {}

        public static int app_border_bottom = 0x7f070077;
        public static int outline_error_24 = 0x7f0700f1;
        public static int outline_warning_24 = 0x7f0700fb;
    }

    public static final class id {
        private id() {}

        public static int custom_popup_item = 0x7f08009c;
    }

    public static final class layout {
        private layout() {}

        public static int app_info = 0x7f0b001c;
        public static int app_popup_item = 0x7f0b001d;
    }

    public static final class string {
        private string() {}

        public static int app_about = 0x7f100022;
        public static int app_android = 0x7f100023;
        public static int app_cancel = 0x7f100024;
        public static int app_check_licence = 0x7f100025;
        public static int app_check_licence_empty = 0x7f100026;
        public static int app_check_licence_endless = 0x7f100027;
        public static int app_check_licence_failed = 0x7f100028;
        public static int app_check_licence_full = 0x7f100029;
        public static int app_check_licence_maturity = 0x7f10002a;
        public static int app_check_licence_test = 0x7f10002b;
        public static int app_check_licence_verified = 0x7f10002c;
        public static int app_close = 0x7f10002d;
        public static int app_contact_email = 0x7f10002e;
        public static int app_contact_email_test = 0x7f10002f;
        public static int app_contact_tel = 0x7f100030;
        public static int app_contact_tel2 = 0x7f100031;
        public static int app_contact_www = 0x7f100032;
        public static int app_copyright = 0x7f100033;
        public static int app_distributor = 0x7f100034;
        public static int app_distributor_price_list = 0x7f100035;
        public static int app_filter = 0x7f100036;
        public static int app_nip_label = 0x7f100038;
        public static int app_no = 0x7f100039;
        public static int app_ok = 0x7f10003a;
        public static int app_password = 0x7f10003b;
        public static int app_save = 0x7f10003c;
        public static int app_select = 0x7f10003d;
        public static int app_selected = 0x7f10003e;
        public static int app_send = 0x7f10003f;
        public static int app_send_email = 0x7f100040;
        public static int app_under_construction = 0x7f100041;
        public static int app_uuid_private_label = 0x7f100042;
        public static int app_version = 0x7f100043;
        public static int app_wait = 0x7f100044;
        public static int app_yes = 0x7f100045;
        public static int base_permit_crm_title = 0x7f100049;
        public static int base_permit_documents_purchase_title = 0x7f10004a;
        public static int base_permit_documents_sales_title = 0x7f10004b;
        public static int base_permit_documents_stocktaking_title = 0x7f10004c;
        public static int base_permit_http_title = 0x7f10004d;
        public static int base_permit_warehouse_title = 0x7f10004e;
        public static int extra_permit_documents_verification_title = 0x7f100075;
        public static int extra_permit_dropbox_title = 0x7f100076;
        public static int extra_permit_payments_to_settle_title = 0x7f100077;
        public static int extra_permit_price_lists_title = 0x7f100078;
        public static int extra_permit_product_pictures_title = 0x7f100079;
        public static int no_content_description = 0x7f100119;
        public static int no_permission = 0x7f10011a;
    }
}
