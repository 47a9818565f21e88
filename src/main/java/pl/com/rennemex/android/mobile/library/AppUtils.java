/*
 * Static helpers: fixed NIP checks, permission-to-title resource lookups, placeholder
 * substitution, exception text, null-tolerant Handler messaging, trimmed Editable text and an
 * interrupt-preserving sleep.
 */
package pl.com.rennemex.android.mobile.library;

import android.os.Handler;
import android.text.Editable;

public final class AppUtils {

    /**
     * Fixed NIP strings that isSuperUser compares against.
     */
    private static final String rennemex = "1111111111";
    private static final String forumsoft = "2222222222";
    private static final String tester = "0000000000";

    /**
     * The match must be exact: no trimming or normalisation is applied, and a null NIP gives
     * false.
     */
    public static boolean isSuperUser(final String nip) {
        return (nip != null) &&
                (nip.equals(rennemex) || nip.equals(forumsoft) || nip.equals(tester));
    }

    /**
     * Returns a string resource id. Any app other than APP_MOBILE_BUSINESS, or an unknown permit,
     * gives R.string.no_permission.
     */
    public static int getBaseFunctionalityTitleID(final int app, final int permit) {
        if (app != AppConstant.APP_MOBILE_BUSINESS)
            return R.string.no_permission;

        switch (permit) {
            case AppConstant.PERMIT_DOC_SALES: return R.string.base_permit_documents_sales_title;
            case AppConstant.PERMIT_DOC_PURCHASE: return R.string.base_permit_documents_purchase_title;
            case AppConstant.PERMIT_DOC_STOCKTAKING: return R.string.base_permit_documents_stocktaking_title;
            case AppConstant.PERMIT_DOC_CRM: return R.string.base_permit_crm_title;
            case AppConstant.PERMIT_WAREHOUSE: return R.string.base_permit_warehouse_title;
            case AppConstant.PERMIT_HTTP: return R.string.base_permit_http_title;
        }
        return R.string.no_permission;
    }

    /**
     * Same scheme as the base lookup, but for extra codes. For example, code 3 here gives the
     * Dropbox title, while 3 in getBaseFunctionalityTitleID gives the CRM title.
     */
    public static int getExtraFunctionalityTitleID(final int app, final int permit) {
        if (app != AppConstant.APP_MOBILE_BUSINESS)
            return R.string.no_permission;

        switch (permit) {
            case AppConstant.EXTRA_DOC_VERIFICATION: return R.string.extra_permit_documents_verification_title;
            case AppConstant.EXTRA_PRICE_LISTS: return R.string.extra_permit_price_lists_title;
            case AppConstant.EXTRA_PRODUCT_PICTURES: return R.string.extra_permit_product_pictures_title;
            case AppConstant.EXTRA_DROPBOX: return R.string.extra_permit_dropbox_title;
            case AppConstant.EXTRA_PAYMENTS_TO_SETTLE: return R.string.extra_permit_payments_to_settle_title;
        }

        return R.string.no_permission;
    }

    /**
     * Replaces a placeholder within a template with an actual value, e.g. turns the log file name
     * `lci_log_stamp.txt` into `lci_log_2024.10.09.23.34.44.txt`.
     * @param template the template string, such as the file name,
     *              which contains a placeholder (e.g. `lci_log_stamp.txt`).
     * @param placeholder placeholder within the template (e.g., `stamp`)
     * @param value to replace the placeholder - optional, default value is an empty string
     * @return template with the placeholder replaced by the value, or the value itself when the template is null
     */
    public static String stamper(final String template, final String placeholder, final String value) {
        // String.replace substitutes every occurrence of the placeholder, and a null placeholder
        // with a non-null template throws NullPointerException.
        return (template == null) ? (value == null ? "" : value) :
                template.replace(placeholder, value == null ? "" : value);
    }

    /**
     * Falls back to toString, which includes the class name, when there is no message; the
     * exception itself must be non-null.
     */
    public static String getExceptionMessage(final Exception exception) {
        return (exception.getMessage() == null) ? exception.toString() : exception.getMessage();
    }

    /**
     * A null handler is ignored and no message is sent.
     */
    public static void sendMessage(final Handler handler, final int message) {
        if (handler != null) { handler.obtainMessage(message).sendToTarget(); }
    }

    public static void sendMessage (final Handler handler, final int message, final Object object) {
        if (handler != null) { handler.obtainMessage(message, object).sendToTarget(); }
    }

    /**
     * Returns "" for null, otherwise the text with surrounding whitespace removed.
     */
    public static String getText (final Editable editable) {
        if (editable == null)
            return "";

        return editable.toString().trim();
    }

    /**
     * The sleep may end early; the interrupt flag is restored so callers up the stack can still
     * see it.
     */
    public static void threadSleepFor (final long milliseconds) {
        try { Thread.sleep(milliseconds); }
        catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

}
