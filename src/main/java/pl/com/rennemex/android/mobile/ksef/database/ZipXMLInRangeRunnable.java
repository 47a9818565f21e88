/*
 * Writes the stored XML of each accepted invoice in the selected date range to the app's external
 * files directory, then packs every .xml file there into one dated zip and reports its name
 * through the handler. run writes the files row by row, and zipAndCleanupXml archives and deletes
 * them. The allOnBoard flag, shared by both, decides whether zipping happens and whether the name
 * is sent. When MainUtils.isXMLZipped is false, nothing is read or written.
 */
package pl.com.rennemex.android.mobile.ksef.database;

import android.database.Cursor;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.rennemex.android.mobile.ksef.KSeFApplication;
import pl.com.rennemex.android.mobile.ksef.MainConstants;
import pl.com.rennemex.android.mobile.ksef.MainUtils;
import pl.com.rennemex.android.mobile.ksef.model.InvoiceModel;
import pl.com.rennemex.android.mobile.library.AppTracer;
import pl.com.rennemex.android.mobile.library.AppUtils;
import pl.com.rennemex.android.mobile.library.MyBaseRunnable;

public class ZipXMLInRangeRunnable extends MyBaseRunnable
{
	// private

	private final String TAG = "ZipXMLInRangeRunnable";
	/**
	 * The same directory receives both the XML files and the zip.
	 */
	private final File dir;
	/**
	 * A missing or unwritable XML clears this flag, and then no zip is made. A zip that cannot be
	 * written clears it too, and then no zip is sent.
	 */
	private boolean allOnBoard = true;

	public ZipXMLInRangeRunnable(final Handler handler)
	{
		super(handler);

		dir = KSeFApplication.getInstance().getExternalFilesDir( null );
	}

	private void zipAndCleanupXml(final String zipFileName)
	{
		// Matches every file ending in .xml, ignoring case, and not only the files this run wrote,
		// so any .xml left in the directory goes into the zip too.
		File[] files = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".xml"));
		if (files == null || files.length == 0)
		{
			// With no XML files, no zip is written and allOnBoard keeps its value.
			return;
		}

		File zipFile = new File(dir, zipFileName);

		// The finally block deletes the listed XML files whether or not the zip was written; after
		// a failure they must be written again from the database.
		try (ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile))))
		{
			byte[] buffer = new byte[4096];
			for (File file : files)
			{
				try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file)))
				{
					ZipEntry entry = new ZipEntry(file.getName());
					zipOut.putNextEntry(entry);
					int count;
					while ((count = in.read(buffer)) != -1)
					{
						zipOut.write(buffer, 0, count);
					}
					zipOut.closeEntry();
				}
			}
			zipOut.finish();
		} catch (IOException e)
		{
			AppTracer.logDebug(TAG, AppUtils.getExceptionMessage(e));
			allOnBoard = false;
			sendMessage(MainConstants.messageException, "Błąd zapisu ZIP: " + AppUtils.getExceptionMessage(e));
			return;
		} finally
		{
			// Usuń oryginalne .xml
			for (File file : files)
			{
				//noinspection ResultOfMethodCallIgnored
				file.delete();
			}
		}
	}

	@Override
	public void run()
	{
		super.run();

		// With zipping turned off, InvoicesXMLsZipped is sent without a file name.
		if (!MainUtils.isXMLZipped())
		{
			sendMessage(MainConstants.InvoicesXMLsZipped);
			return;
		}

		String invoiceDateFrom = MainUtils.getInvoiceDateFrom();
		String invoiceDateTo = MainUtils.getInvoiceDateTo();

		String sql = DatabaseSchema.selectByDateRange;
		String[] args = new String[] { invoiceDateFrom, invoiceDateTo };

		try (Cursor cursor = Database.getReadable().rawQuery(sql, args))
		{
			if (cursor.moveToFirst())
			{
				do
				{
					InvoiceModel model = new InvoiceModel();
					model.populateFromCursor(cursor);

					// The empty-XML check comes before the status check, so a rejected invoice
					// without XML also stops the run; files written before the break stay in the
					// directory.
					String xml = model.getXml();

					// jeśli brakuje XML, przerywaj
					if (xml.isEmpty())
					{
						allOnBoard = false;
						sendMessage(MainConstants.messageException, "Brak XML dla faktury: " + model.getKsefNumber());
						break;
					}


					if (model.getStatus() == InvoiceModel.ACCEPTED)
					{
						String xmlFileName = model.getKsefNumber() + ".xml";
						// Each file is named by its KSeF number and opened without append, so a
						// rerun overwrites the same file.
						try (BufferedWriter xmlFile = new BufferedWriter(new FileWriter(new File(dir, xmlFileName), false)))
						{
							xmlFile.write(xml);
						}
						catch (IOException exception)
						{
							AppTracer.logDebug(TAG, AppUtils.getExceptionMessage(exception));
							allOnBoard = false;

							sendMessage(MainConstants.messageException, "Błąd zapisu XML: " + AppUtils.getExceptionMessage(exception));
							break;
						}
					}
				}
				while (cursor.moveToNext());
			}
		}

		if (allOnBoard)
		{
			// LocalDate.toString gives the ISO year-month-day form, so every run on the same day
			// writes to the same zip name.
			String zipFileName = String.format("xml_%s.zip", LocalDate.now().toString());
			zipAndCleanupXml(zipFileName);

			if (allOnBoard)
			{
				sendMessage(MainConstants.InvoicesXMLsZipped, zipFileName);
			}
		}
	}


} // class ZipXMLInRangeRunnable
