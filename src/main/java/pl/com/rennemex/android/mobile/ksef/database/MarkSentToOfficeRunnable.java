/*
 * Marks every invoice of the selected date range as sent within one database transaction and
 * reports the outcome through the handler. It posts a progress text, then reads the ksef_number of
 * each row from the date-range query and passes it, with the same writable database, to
 * InvoiceDao.updateSetSent. All updates therefore commit or roll back together, and a commit posts
 * DatabaseUpdated.
 */
package pl.com.rennemex.android.mobile.ksef.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import pl.com.rennemex.android.mobile.ksef.KSeFApplication;
import pl.com.rennemex.android.mobile.ksef.MainConstants;
import pl.com.rennemex.android.mobile.ksef.MainUtils;
import pl.com.rennemex.android.mobile.ksef.R;
import pl.com.rennemex.android.mobile.library.AppUtils;
import pl.com.rennemex.android.mobile.library.MyBaseRunnable;

public final class MarkSentToOfficeRunnable extends MyBaseRunnable
{
	public MarkSentToOfficeRunnable(final Handler handler)
	{
		super(handler);
	}

	@Override
	public void run()
	{
		super.run();

		sendMessage(MainConstants.messageProgress, KSeFApplication.getInstance().getString(R.string.store_invoice_set_sent));

		String invoiceDateFrom = MainUtils.getInvoiceDateFrom();
		String invoiceDateTo = MainUtils.getInvoiceDateTo();

		final String sql = DatabaseSchema.selectByDateRange;
		final String[] sqlArgs = new String[] { invoiceDateFrom, invoiceDateTo };

		final SQLiteDatabase db = Database.getWritable();
		db.beginTransaction();
		try (Cursor cursor = db.rawQuery(sql, sqlArgs))
		{
			// An empty range skips the loop but still commits and posts DatabaseUpdated.
			if (cursor.moveToFirst())
			{
				do
				{
					// getColumnIndexOrThrow throws when the column is absent, and that lands in
					// the catch below.
					String ksefNumber = cursor.getString( cursor.getColumnIndexOrThrow( "ksef_number" ));

					InvoiceDao.updateSetSent(db, ksefNumber);
				}
				while (cursor.moveToNext());
			}

			// Reached only when every update succeeded. Otherwise endTransaction rolls back and
			// messageException carries the error text.
			db.setTransactionSuccessful();

			sendMessage(MainConstants.DatabaseUpdated);
		}
		catch (final Exception ex)
		{
			sendMessage(MainConstants.messageException, AppUtils.getExceptionMessage(ex));
		}
		finally
		{
			db.endTransaction();
		}
	}

} // class MarkSentToOfficeRunnable
