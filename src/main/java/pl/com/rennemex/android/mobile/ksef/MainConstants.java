package pl.com.rennemex.android.mobile.ksef;

/**
 * Shared constants: invoice class codes, Message.what codes for handlers, and two status labels
 * that MainActivity overwrites with localized strings when the dashboard is built.
 */
public final class MainConstants {
    public static String ACCEPTED_STRING = "ACCEPTED";
    public static String REJECTED_STRING = "REJECTED";
    public static final int INVOICE_CLASS_UNKNOWN = 0;
    public static final int INVOICE_CLASS_SALE = 1;       // Sprzedaż
    public static final int INVOICE_CLASS_PURCHASE = 2;   // Zakup
    public static final int INVOICE_CLASS_OTHER = 3;      // Inna rola
    public static final int INVOICE_CLASS_AUTHORIZED = 4; // Podmiot upoważniony
    /**
     * Lists the class codes in order, so each code equals its index: SALE is 1 and sits at index
     * 1.
     */
    public static final int[] INVOICE_CLASS_SET = new int[]{
            INVOICE_CLASS_UNKNOWN,
            INVOICE_CLASS_SALE,
            INVOICE_CLASS_PURCHASE,
            INVOICE_CLASS_OTHER,
            INVOICE_CLASS_AUTHORIZED
    };
    private static final int HANDLER_BASE = 100;
    /**
     * Progress, warning and exception codes are 101, 102 and 103. The certificate codes add 497 to
     * 499 to 103, giving 600, 601 and 602, which stay clear of the 200 and 300 codes below.
     */
    public static final int messageProgress = HANDLER_BASE + 1;
    public static final int messageWarning = HANDLER_BASE + 2;
    public static final int messageException = HANDLER_BASE + 3;
    public static final int certificateVerified = messageException + 497;
    public static final int certificateMessage = messageException + 498;
    public static final int certificateIssue = messageException + 499;
    public static final int DatabaseUpdated = 200;
    public static final int DatabaseRefreshed = 201;
    public static final int InvoiceXMLReady = 300;
    public static final int InvoiceHTMLReady = 301;
    public static final int InvoicesXMLsOnboard = 302;
    public static final int InvoicesXMLsZipped = 303;
}
