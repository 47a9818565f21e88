package pl.com.rennemex.android.mobile.ksef.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pl.com.rennemex.android.mobile.ksef.KSeFApplication;

/**
 * Schema changes are applied as numbered steps, so a fresh install and an upgraded install run the
 * same code.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * Raising this needs a matching case in upgrade, or the new step does nothing.
     */
    private static final int version = 2;

    public static SQLiteDatabase getReadable() {
        return KSeFApplication.getInstance().getDatabase().getReadableDatabase();
    }

    public static SQLiteDatabase getWritable() {
        return KSeFApplication.getInstance().getDatabase().getWritableDatabase();
    }

    public Database(Context context) {
        super(context, "business_data.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database runs every step from 0, e.g. steps 1..version.
        onUpgrade(db, 0, version);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps run one at a time in order; going from 1 to 3 runs step 2, then step 3.
        for (int step = oldVersion + 1; step <= newVersion; step++) {
            upgrade(db, step);
        }
    }

    private void upgrade(SQLiteDatabase db, int toVersion) {
        switch (toVersion) {
            case 1:
                upgradeToVersion1(db);
                break;
            case 2:
                upgradeToVersion2(db);
                break;
        }
    }

    private void upgradeToVersion1(SQLiteDatabase db) {
        // execSQL runs one statement, so the table and each index go in one by one.
        for (String statement : DatabaseSchema.createDatabaseSchema.split(";")) {
            if (!statement.isBlank()) db.execSQL(statement);
        }
    }

    /**
     * Version 1 made invoice_number unique, and SQLite cannot drop that rule from a table, so the
     * table is rebuilt under the current schema and the rows move over with their ids. The indexes
     * are dropped first, because the renamed table would keep their names.
     */
    private void upgradeToVersion2(SQLiteDatabase db) {
        for (String index : new String[]{DatabaseSchema.idx_ksef_number, DatabaseSchema.idx_invoice_number, DatabaseSchema.idx_issue_date}) {
            db.execSQL("drop index if exists " + index);
        }
        db.execSQL("alter table " + DatabaseSchema.TABLE_NAME_INVOICES + " rename to invoices_version1");
        upgradeToVersion1(db);
        db.execSQL("insert into " + DatabaseSchema.TABLE_NAME_INVOICES + " select * from invoices_version1");
        db.execSQL("drop table invoices_version1");
    }
}
