package pl.com.rennemex.android.mobile.ksef.database;

import android.database.Cursor;
import android.os.Handler;

import pl.com.rennemex.android.mobile.ksef.MainConstants;
import pl.com.rennemex.android.mobile.ksef.MainUtils;
import pl.com.rennemex.android.mobile.ksef.model.InvoiceModel;
import pl.com.rennemex.android.mobile.library.MyBaseRunnable;

/**
 * Loads the invoices of the selected date range into the InvoiceDatastore lists by invoice class,
 * then reports DatabaseRefreshed.
 */
public class SelectInvoicesRunnable extends MyBaseRunnable
{
	// private
	private final String TAG = "SelectInvoicesRunnable";

	// constructor
	public SelectInvoicesRunnable(final Handler handler)
	{
		super(handler);
	}

	@Override
	public void run()
	{
		super.run();

		String invoiceDateFrom = MainUtils.getInvoiceDateFrom();
		String invoiceDateTo = MainUtils.getInvoiceDateTo();

		String sql = DatabaseSchema.selectByDateRange;
		String[] args = new String[] { invoiceDateFrom, invoiceDateTo };

		try (Cursor cursor = Database.getReadable().rawQuery(sql, args))
		{
			// Let's reset all lists before...
			InvoiceDatastore.resetInvoiceClassLists();

			if (cursor.moveToFirst())
			{
				// Let's traverse over all records.
				do
				{
					InvoiceModel model = new InvoiceModel();
					model.populateFromCursor(cursor);

					// Rows whose class is not 1 to 4 are dropped without notice.
					switch (model.getInvoiceClass())
					{
						case MainConstants.INVOICE_CLASS_SALE: // 'Sprzedaż'
							InvoiceDatastore.getListSale().add(model);
							break;

						case MainConstants.INVOICE_CLASS_PURCHASE: // 'Zakupy'
							InvoiceDatastore.getListPurchase().add(model);
							break;

						case MainConstants.INVOICE_CLASS_OTHER: // 'Inne'
							InvoiceDatastore.getListOther().add(model);
							break;

						case MainConstants.INVOICE_CLASS_AUTHORIZED: // 'Upoważnione do wystawienia'
							InvoiceDatastore.getListAuthorized().add(model);
							break;
					}
				}
				while (cursor.moveToNext());
			}
		}

		sendMessage(MainConstants.DatabaseRefreshed);
	}

} // class SelectInvoicesRunnable
