/*
 * Shared integer codes and string settings for the library: application ids, base and extra
 * permission codes, paired FTP settings, document type codes and a handler message base. AppUtils
 * maps the application and permission codes to string resource titles.
 */
package pl.com.rennemex.android.mobile.library;

public final class AppConstant {

    /**
     * Compared by AppUtils title lookups, which return titles only for APP_MOBILE_BUSINESS.
     */
    public static final int APP_MOBILE_BUSINESS = 0;
    public static final int APP_MOBILE_ORDERS = 1;

    /**
     * Base permission codes 0–5, mapped by AppUtils.getBaseFunctionalityTitleID.
     */
    public static final int PERMIT_DOC_SALES = 0;
    public static final int PERMIT_DOC_PURCHASE = 1;
    public static final int PERMIT_DOC_STOCKTAKING = 2;
    public static final int PERMIT_DOC_CRM = 3;
    public static final int PERMIT_WAREHOUSE = 4;
    public static final int PERMIT_HTTP = 5;

    /**
     * Extra permission codes 0–4 reuse the same numbers as the base codes, so a value means
     * something only together with the lookup it is passed to.
     */
    public static final int EXTRA_DOC_VERIFICATION = 0;
    public static final int EXTRA_PRICE_LISTS = 1;
    public static final int EXTRA_PRODUCT_PICTURES = 2;
    public static final int EXTRA_DROPBOX = 3;
    public static final int EXTRA_PAYMENTS_TO_SETTLE = 4;

    /**
     * Each FTP setting comes as a pair, a regular value and a "fake" one, and the folder has a
     * fake variant too.
     */
    public static final String FTP_auth_host = "files.example";
    public static final String FTP_auth_fake_host = "192.168.1.106";

    public static final String FTP_auth_user = "ftp-user";
    public static final String FTP_auth_fake_user = "test-user";

    public static final String FTP_auth_password = "<FTP_PASSWORD>";
    public static final String FTP_auth_fake_password = "<FAKE_FTP_PASSWORD>";

    public static final String FTP_auth_file = "customers.json";

    public static final String FTP_auth_folder = "database";
    public static final String FTP_auth_fake_folder = "mobile.app.manager";

    /**
     * DOC_TYPE_NULL (-1) marks the absence of a document type; the other codes are fixed,
     * non-contiguous values.
     */
    public static final int DOC_TYPE_NULL = -1;
    public static final int DOC_TYPE_SALE_SLIP = 1;
    public static final int DOC_TYPE_INVOICE = 3;
    public static final int DOC_TYPE_GOODS_RECEIPT = 456;
    public static final int DOC_TYPE_STOCKTAKING = 500;
    public static final int DOC_TYPE_PROFORMA = 1998;

    public static final int MODULE_HANDLER_MESSAGE_BASE = 100;

}
