/*
 * Writes invoice rows into the invoices table and changes single columns of rows matched by KSeF
 * number. insertRecords turns API metadata into rows for one invoice class inside one transaction,
 * skipping numbers already stored. The update methods each compile one of the DatabaseSchema
 * statements, bind the new value and the number, and run it. Every method takes its SQLiteDatabase
 * from the caller, which the runnables get from Database.getWritable.
 */
package pl.com.rennemex.android.mobile.ksef.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.squareup.moshi.JsonAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.mobile.ksef.KSeFApplication;
import pl.com.rennemex.android.mobile.ksef.api.model.APIMetadata;
import pl.com.rennemex.android.mobile.ksef.model.InvoiceModel;
import pl.com.rennemex.android.mobile.library.AppTracer;
import pl.com.rennemex.android.mobile.library.AppUtils;

public class InvoiceDao {

    private static final String TAG = "InvoiceDao";

    // Insert list of metadata from API to database
    public static void insertRecords(SQLiteDatabase db, int invoiceClass, List<APIMetadata> metadataList) {
        // Null or empty input returns before a transaction is begun.
        if (metadataList == null || metadataList.isEmpty()) {
            return;
        }

        // The loop walks a copy, so changes the caller makes to its own list do not reach this
        // batch.
        List<APIMetadata> invoices = new ArrayList<>(metadataList);
        JsonAdapter<APIMetadata> adapter = KSeFApplication.getMoshi().adapter(APIMetadata.class);

        // All inserts share one transaction. Any exception skips setTransactionSuccessful, so the
        // whole batch rolls back; the exception is logged and rethrown to the caller.
        db.beginTransaction();
        // One compiled insert is reused for every row; its 18 placeholders follow the column order
        // of DatabaseSchema.insert.
        try (SQLiteStatement statement = db.compileStatement(DatabaseSchema.insert)) {
            for (APIMetadata invoice : invoices) {
                if (invoice == null) {
                    continue;
                }
                // Rows whose KSeF number already exists are skipped, so reruns add only new
                // invoices and keep the notes, status and XML already stored.
                try (Cursor cursor = db.rawQuery(DatabaseSchema.selectByKSeFNumber, new String[]{invoice.ksefNumber()})) {
                    if (!cursor.moveToFirst()) {
                        InvoiceModel model = new InvoiceModel();
                        model.setMetadata(invoice);
                        model.setInvoiceClass(invoiceClass);

                        String sellerName = model.getMetadata().seller().name();
                        String buyerName = model.getMetadata().buyer().name();

                        // Bindings are cleared for each row so no value from the previous row
                        // carries over.
                        statement.clearBindings();

                        statement.bindLong(1, model.getInvoiceClass());
                        statement.bindLong(2, model.getStatus());
                        statement.bindLong(3, model.isSent() ? 1 : 0);
                        statement.bindString(4, model.getNotes());

                        statement.bindString(5, model.getMetadata().ksefNumber());
                        statement.bindString(6, model.getMetadata().invoiceNumber());
                        statement.bindString(7, model.getMetadata().issueDate().toString());

                        statement.bindString(8, model.getMetadata().seller().nip());
                        // bindString does not accept null, so a missing seller or buyer name is
                        // stored as an empty string.
                        statement.bindString(9, (sellerName == null ? "" : sellerName));

                        statement.bindString(10, model.getMetadata().buyer().identifier().type());
                        statement.bindString(11, model.getMetadata().buyer().identifier().value());
                        statement.bindString(12, (buyerName == null ? "" : buyerName));

                        statement.bindDouble(13, model.getMetadata().netAmount());
                        statement.bindDouble(14, model.getMetadata().grossAmount());
                        statement.bindDouble(15, model.getMetadata().vatAmount());
                        statement.bindString(16, model.getMetadata().currency());

                        // meta_data keeps the whole API record as JSON, so fields without their
                        // own column are still stored.
                        statement.bindString(17, adapter.toJson(model.getMetadata()));

                        statement.bindString(18, model.getXml());

                        statement.executeInsert();
                    }
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            AppTracer.logDebug(TAG, AppUtils.getExceptionMessage(e));
            // Rethrowing lets callers such as the metadata download report the failure;
            // endTransaction in finally still runs and rolls back.
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    // Update invoice notes in database for column "notes" where entity "ksef_number"
    public static void updateNotes(SQLiteDatabase db, String notes, String ksefNumber) {
        db.beginTransaction();
        try (SQLiteStatement statement = db.compileStatement(DatabaseSchema.updateSetNotes)) {
            statement.bindString(1, notes);
            statement.bindString(2, ksefNumber);
            // A number with no matching row changes nothing and raises no error.
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Update invoice status in database for column "status" where entity "ksef_number"
    public static void updateStatus(SQLiteDatabase db, int status, String ksefNumber) {
        db.beginTransaction();
        try (SQLiteStatement statement = db.compileStatement(DatabaseSchema.updateSetStatus)) {
            // The status value is stored as given; no range is checked here.
            statement.bindLong(1, status);
            statement.bindString(2, ksefNumber);
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Update invoice XML in database for column "xml" where entity "ksef_number"
    public static void updateXML(SQLiteDatabase db, String xml, String ksefNumber) {
        db.beginTransaction();
        try (SQLiteStatement statement = db.compileStatement(DatabaseSchema.updateSetXML)) {
            statement.bindString(1, xml);
            statement.bindString(2, ksefNumber);
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Unlike the other writes it begins no transaction, so it joins one the caller holds or
     * otherwise commits as a single statement.
     */
    public static void updateSetSent(SQLiteDatabase db, String ksefNumber) {
        try (SQLiteStatement statement = db.compileStatement(DatabaseSchema.updateSetIsSent)) {
            statement.bindString(1, ksefNumber);
            statement.executeUpdateDelete();
        }
    }

    /**
     * Removes every row in one transaction; the table and its indexes stay.
     */
    public static void deleteAll(SQLiteDatabase db) {
        db.beginTransaction();
        try (SQLiteStatement statement = db.compileStatement(DatabaseSchema.deleteAll)) {
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
