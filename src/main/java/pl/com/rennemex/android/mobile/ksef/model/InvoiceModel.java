/*
 * Holds one invoice's data: class, sent and status flags, notes, parsed metadata, raw XML and the
 * header fields (numbers, issue date, seller, buyer, amounts, currency). Every field starts at a
 * non-null default, which is an empty string, a zero amount or today's date, and metadata starts
 * as null. populateFromCursor fills the fields from the current database row by column name.
 * toLetterString and toString then render the filled object, toString preferring metadata's
 * numbers when metadata is present.
 */
package pl.com.rennemex.android.mobile.ksef.model;

import android.database.Cursor;

import java.time.LocalDate;
import java.util.Locale;

import pl.com.rennemex.android.mobile.ksef.KSeFApplication;
import pl.com.rennemex.android.mobile.ksef.MainConstants;
import pl.com.rennemex.android.mobile.ksef.MainUtils;
import pl.com.rennemex.android.mobile.ksef.api.model.APIMetadata;
import pl.com.rennemex.android.mobile.library.AppTracer;
import pl.com.rennemex.android.mobile.library.AppUtils;
import pl.com.rennemex.java.LibMath;

public class InvoiceModel {

    /**
     * The two status codes: ACCEPTED (0) is the default status and REJECTED is -1.
     */
    public static final int ACCEPTED = 0;
    public static final int REJECTED = -1;

    /**
     * Used only as the log tag when the stored metadata JSON cannot be parsed.
     */
    private final String TAG = InvoiceModel.class.getSimpleName();

    /**
     * Stays MainConstants.INVOICE_CLASS_UNKNOWN until set, for example by populateFromCursor.
     */
    private int invoiceClass = MainConstants.INVOICE_CLASS_UNKNOWN;
    private boolean sent = false;
    private int status = ACCEPTED;
    private String notes = "";

    /**
     * Stays null until set or until a row's meta_data parses; toString branches on this.
     */
    private APIMetadata metadata = null;
    private String xml = "";

    private String ksefNumber = "";
    private String invoiceNumber = "";
    /**
     * Defaults to the date the object is constructed, not to a date taken from the data.
     */
    private LocalDate issueDate = LocalDate.now();

    private String sellerNIP = "";
    private String sellerName = "";

    private String buyerIdentifierType = "";
    private String buyerIdentifierValue = "";
    private String buyerName = "";

    private Double netAmount = 0.0;
    private Double grossAmount = 0.0;
    private Double vatAmount = 0.0;
    private String currency = "";

    public InvoiceModel() { }

    public APIMetadata getMetadata() { return metadata; }

    public void setMetadata(APIMetadata metadata) { this.metadata = metadata; }

    public String getXml() { return xml; }

    public void setXml(String xml) { this.xml = xml; }

    public int getInvoiceClass() {
        return invoiceClass;
    }

    public void setInvoiceClass(int invoiceClass) {
        this.invoiceClass = invoiceClass;
    }

    public boolean isSent() { return sent; }

    public void setSent(boolean sent) { this.sent = sent; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public String getNotes() { return notes; }

    public void setNotes(String notes) { this.notes = notes; }

    public String getKsefNumber() { return ksefNumber; }

    public void setKsefNumber(String ksefNumber) { this.ksefNumber = ksefNumber; }

    public String getInvoiceNumber() { return invoiceNumber; }

    public void setInvoiceNumber(String invoiceNumber) { this.invoiceNumber = invoiceNumber; }

    public LocalDate getIssueDate() { return issueDate; }

    public void setIssueDate(LocalDate issueDate) { this.issueDate = issueDate; }

    public String getSellerNIP() { return sellerNIP; }

    public void setSellerNIP(String sellerNIP) { this.sellerNIP = sellerNIP; }

    public String getSellerName() { return sellerName; }

    public void setSellerName(String sellerName) { this.sellerName = sellerName; }

    public String getBuyerIdentifierType() { return buyerIdentifierType; }

    public void setBuyerIdentifierType(String buyerIdentifierType) { this.buyerIdentifierType = buyerIdentifierType; }

    public String getBuyerIdentifierValue() { return buyerIdentifierValue; }

    public void setBuyerIdentifierValue(String buyerIdentifierValue) { this.buyerIdentifierValue = buyerIdentifierValue; }

    public String getBuyerName() { return buyerName; }

    public void setBuyerName(String buyerName) { this.buyerName = buyerName; }

    public Double getNetAmount() { return netAmount; }

    public void setNetAmount(Double netAmount) { this.netAmount = netAmount; }

    public Double getGrossAmount() { return grossAmount; }

    public void setGrossAmount(Double grossAmount) { this.grossAmount = grossAmount; }

    public Double getVatAmount() { return vatAmount; }

    public void setVatAmount(Double vatAmount) { this.vatAmount = vatAmount; }

    public String getCurrency() { return currency; }

    public void setCurrency(String currency) { this.currency = currency; }

    /**
     * Reads the row the cursor currently points at and never moves the cursor, so the caller must
     * position it first. Returns with no fields changed for a null or empty cursor.
     * getColumnIndexOrThrow throws IllegalArgumentException if any named column is missing.
     * Cursor.getString returns null for SQL NULL, so text fields can end up null despite their
     * defaults.
     */
    public void populateFromCursor(Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() <= 0)) {
            return;
        }

        setInvoiceClass(cursor.getInt(cursor.getColumnIndexOrThrow("invoice_class")));
        setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        // The flag is stored as an integer, and only the value 1 maps to true; 0, 2 or -1 all give
        // false.
        setSent(cursor.getInt(cursor.getColumnIndexOrThrow("sent")) == 1);
        setNotes(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
        // The meta_data column holds APIMetadata as JSON, parsed with the shared Moshi adapter.
        // Any failure is logged at debug level and skips setMetadata, so metadata keeps its
        // previous value rather than being reset to null.
        try {
            setMetadata(KSeFApplication.getMoshi().adapter(APIMetadata.class).
                    fromJson(cursor.getString(cursor.getColumnIndexOrThrow("meta_data"))));
        } catch (Exception e) {
            AppTracer.logDebug(TAG, AppUtils.getExceptionMessage(e));
        }
        setXml(cursor.getString(cursor.getColumnIndexOrThrow("xml")));

        setKsefNumber(cursor.getString(cursor.getColumnIndexOrThrow("ksef_number")));
        setInvoiceNumber(cursor.getString(cursor.getColumnIndexOrThrow("invoice_number")));
        // The date text is converted by MainUtils.convertToLocalDate, so the stored format must
        // match what that method accepts.
        setIssueDate(MainUtils.convertToLocalDate(cursor.getString(cursor.getColumnIndexOrThrow("issue_date"))));
        setSellerNIP(cursor.getString(cursor.getColumnIndexOrThrow("seller_nip")));
        setSellerName(cursor.getString(cursor.getColumnIndexOrThrow("seller_name")));

        setBuyerIdentifierType(cursor.getString(cursor.getColumnIndexOrThrow("buyer_identifier_type")));
        setBuyerIdentifierValue(cursor.getString(cursor.getColumnIndexOrThrow("buyer_identifier_value")));
        setBuyerName(cursor.getString(cursor.getColumnIndexOrThrow("buyer_name")));

        setNetAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("net_amount")));
        setGrossAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("gross_amount")));
        setVatAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("vat_amount")));
        setCurrency(cursor.getString(cursor.getColumnIndexOrThrow("currency")));

    }

    /**
     * Builds one numbered entry of at least three lines. The first line is nr right-aligned in 5
     * columns plus ". " and the KSeF number. The second is 6 spaces, a space and the invoice
     * number. The third is the date padded to 10 and then the gross amount with currency
     * right-aligned in 24. For example, nr=3 gives "    3. " (7 columns). "%6s" of a single space
     * plus the separator space also gives 7 columns, matching INDENT, so every line lines up.
     */
    public String toLetterString(int nr) {
        final String INDENT = " ".repeat(7);

        return String.format(Locale.getDefault(), "%5d. %s", nr, ksefNumber) +
                System.lineSeparator() +
                String.format(Locale.getDefault(), "%6s %s", " ", invoiceNumber) +
                System.lineSeparator() +
                String.format(Locale.getDefault(),"%6s %10s %24s",
                        " ", issueDate, LibMath.asAmountString(grossAmount) + " " + currency) +
                (notes.isEmpty() ? "" : System.lineSeparator() +
                        INDENT + notes.replace(System.lineSeparator(),
                        System.lineSeparator() + INDENT)) +
                System.lineSeparator();
    }

    /**
     * When metadata is present it is used in place of the own fields. For example, ksefNumber "K1"
     * and invoiceNumber "F/1" give "K1: F/1".
     */
    @Override
    public String toString() {
        return metadata == null ? ksefNumber + ": " + invoiceNumber : metadata.ksefNumber() + ": " + metadata.invoiceNumber();
    }

}
