package pl.com.rennemex.android.mobile.ksef.database;

import android.provider.BaseColumns;

/**
 * Table, index names and SQL for the invoices store. The insert statement lists 18 columns, and
 * InvoiceDao binds them by position 1 to 18, so the column order there and the bind indexes must
 * change together. _id is left out so SQLite assigns it.
 */
public interface DatabaseSchema extends BaseColumns {

    String TABLE_NAME_INVOICES = "invoices";
    /**
     * Index names passed into the create statement in the order they appear in its format
     * arguments.
     */
    String idx_ksef_number = "idx_ksef_number";
    String idx_invoice_number = "idx_invoice_number";
    String idx_issue_date = "idx_issue_date";

    /**
     * Format arguments fill the placeholders in order: table name, id column, then the three index
     * names. ksef_number is unique and not null; invoice_number is not null. Inserting a second
     * row with a KSeF number already present throws. issue_date is text and the range query uses
     * BETWEEN on it, so stored dates and query bounds must share one format that sorts in date
     * order. BETWEEN includes both bounds. The sent update binds only the KSeF number and always
     * sets the flag to 1. Deleting all rows keeps the table, and AUTOINCREMENT does not hand out
     * old ids again.
     */
    String createDatabaseSchema = String.format(
            "create table if not exists %s (\n" +
                    "    %s                      integer primary key autoincrement,\n" +
                    "    invoice_class           integer default 0,\n" +
                    "    status                  integer default 0,\n" +
                    "    sent                    integer default 0,\n" +
                    "    notes                   text,\n" +
                    "\n" +
                    "    ksef_number             text unique not null,\n" +
                    "    invoice_number          text not null,\n" +
                    "    issue_date              text,\n" +
                    "\n" +
                    "    seller_nip              text,\n" +
                    "    seller_name             text,\n" +
                    "\n" +
                    "    buyer_identifier_type   text,\n" +
                    "    buyer_identifier_value  text,\n" +
                    "    buyer_name              text,\n" +
                    "\n" +
                    "    net_amount              real not null default 0,\n" +
                    "    gross_amount            real not null default 0,\n" +
                    "    vat_amount              real not null default 0,\n" +
                    "    currency                text,\n" +
                    "\n" +
                    "    meta_data               text,\n" +
                    "    xml                     text\n" +
                    ");\n" +
                    "\n" +
                    "create index if not exists %s   on invoices(ksef_number);\n" +
                    "create index if not exists %s   on invoices(invoice_number);\n" +
                    "create index if not exists %s   on invoices(issue_date);\n",
            TABLE_NAME_INVOICES,
            _ID,
            idx_ksef_number,
            idx_invoice_number,
            idx_issue_date);

    // Select invoice by KSeF number
    static final String selectByKSeFNumber = String.format(
            "select * from %s where ksef_number = ?",
            TABLE_NAME_INVOICES);

    // Select all within issue date range
    static final String selectByDateRange = String.format(
            "select * from %s where issue_date between ? and ? order by issue_date asc",
            TABLE_NAME_INVOICES);

    // Set notes from SQLiteStatement in database for column "notes" where entity "ksef_number"
    static final String updateSetNotes = String.format("update %s set notes = ? where ksef_number=?", TABLE_NAME_INVOICES);
    // Set status from SQLiteStatement in database for column "status" where entity "ksef_number"
    static final String updateSetStatus = String.format("update %s set status = ? where ksef_number=?", TABLE_NAME_INVOICES);
    // Set sent from SQLiteStatement in database for column "sent" where entity "ksef_number"
    static final String updateSetIsSent = String.format("update %s set sent = 1 where ksef_number=?", TABLE_NAME_INVOICES);
    // Update invoice XML in database for column "xml" where entity "ksef_number"
    static final String updateSetXML = String.format("update %s set xml = ? where ksef_number=?", TABLE_NAME_INVOICES);

    // Delete all records from database
    static final String deleteAll = String.format("delete from %s", TABLE_NAME_INVOICES);

    // Insert a single invoice record
    static final String insert = String.format(
            "insert into %s (\n" +
                    "    invoice_class,\n" +
                    "    status,\n" +
                    "    sent,\n" +
                    "    notes,\n" +
                    "    ksef_number,\n" +
                    "    invoice_number,\n" +
                    "    issue_date,\n" +
                    "    seller_nip,\n" +
                    "    seller_name,\n" +
                    "    buyer_identifier_type,\n" +
                    "    buyer_identifier_value,\n" +
                    "    buyer_name,\n" +
                    "    net_amount,\n" +
                    "    gross_amount,\n" +
                    "    vat_amount,\n" +
                    "    currency,\n" +
                    "    meta_data,\n" +
                    "    xml\n" +
                    ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)\n",
            TABLE_NAME_INVOICES);
}
