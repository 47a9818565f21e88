/*
 * Keeps the invoices of the current selection in four static lists, one per invoice class, and
 * turns them into the text of a letter. The getters return the lists themselves.
 * SelectInvoicesRunnable fills them after resetInvoiceClassLists, and getLetterContent reads the
 * same objects. That method builds one section per non-empty list through getInvoicesContent, in
 * the order sale, purchase, other, authorized, and puts two line breaks between sections.
 */
package pl.com.rennemex.android.mobile.ksef.database;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.mobile.ksef.MainConstants;
import pl.com.rennemex.android.mobile.ksef.R;
import pl.com.rennemex.android.mobile.ksef.model.InvoiceModel;

public final class InvoiceDatastore
{
	// private
	private static final String TAG = "InvoiceDatastore";
	private static final List<InvoiceModel> listSale = new ArrayList<>();
	private static final List<InvoiceModel> listPurchase = new ArrayList<>();
	private static final List<InvoiceModel> listOther = new ArrayList<>();
	private static final List<InvoiceModel> listAuthorized = new ArrayList<>();

	public static List<InvoiceModel> getListSale()
	{
		return listSale;
	}

	public static List<InvoiceModel> getListPurchase()
	{
		return listPurchase;
	}

	public static List<InvoiceModel> getListOther()
	{
		return listOther;
	}

	public static List<InvoiceModel> getListAuthorized()
	{
		return listAuthorized;
	}

	/**
	 * Empties the lists in place, so references taken earlier through the getters see the cleared
	 * contents.
	 */
	public static void resetInvoiceClassLists()
	{
		listSale.clear();
		listPurchase.clear();
		listOther.clear();
		listAuthorized.clear();
	}

	public static String getLetterContent(final Context context)
	{
		// With all four lists empty the letter is the empty string, and no resource strings are
		// read.
		if (getListSale().isEmpty() && getListPurchase().isEmpty() && getListOther().isEmpty() && getListAuthorized().isEmpty())
		{
			return "";  // there is no content to show!
		}

		File dir = context.getExternalFilesDir( null );

		String sale = getInvoicesContent(dir, context.getString(R.string.letter_invoice_sale), getListSale());
		String purchase = getInvoicesContent(dir, context.getString(R.string.letter_invoice_purchase), getListPurchase());
		String other = getInvoicesContent(dir, context.getString(R.string.letter_invoice_other), getListOther());
		String authorized = getInvoicesContent(dir, context.getString(R.string.letter_invoice_authorized), getListAuthorized());

		String content = "";

		if (!sale.isEmpty())
		{
			content += sale;
		}

		if (!purchase.isEmpty())
		{
			content += System.lineSeparator().repeat(2) + purchase;
		}

		if (!other.isEmpty())
		{
			content += System.lineSeparator().repeat(2) + other;
		}

		if (!authorized.isEmpty())
		{
			content += System.lineSeparator().repeat(2) + authorized;
		}

		return content;
	}

	private static String getInvoicesContent(File dir, String label, List<InvoiceModel> list)
	{
		if (list == null || list.isEmpty())
		{
			return "";  // there is no content to show!
		}

		// totalInvoices counts every model, including any whose status is neither ACCEPTED nor
		// REJECTED; such a model adds to the totals but is listed in neither section.
		int totalInvoices = list.size();
		StringBuilder shortList = new StringBuilder();
		int acceptedSize = 0;
		for (InvoiceModel model : list)
		{
			if (model.getStatus() == InvoiceModel.ACCEPTED)
			{
				acceptedSize++;

				shortList.append(model.toLetterString(acceptedSize));
				shortList.append(System.lineSeparator());
			}
		}

		// The header goes in front only after the loop, because the accepted count is known only
		// then. For 3 accepted out of 5 it starts "[3/5] label - ". With all 5 accepted it starts
		// "[5] label - ". With none accepted it still reads "[0/5] label" over an empty section.
		shortList.insert(0,
			((acceptedSize == totalInvoices) ? "[" + totalInvoices + "] " + label
											: "[" + acceptedSize + "/" + totalInvoices + "] " + label)
			+ " - " + MainConstants.ACCEPTED_STRING + System.lineSeparator().repeat(2));

		int rejectedSize = 0;
		// The rejected part is added only when some invoice is not accepted. Its count is total
		// minus accepted, for example "[2/5]" when 3 of 5 are accepted, or the plain "[5]" when
		// none are; its entries are numbered again from 1.
		if (acceptedSize != totalInvoices)
		{
			String rejectedLabel = acceptedSize == 0 ? "[" + totalInvoices + "] " + label
													 : "[" + (totalInvoices - acceptedSize) + "/" + totalInvoices + "] " + label;

			shortList.append(System.lineSeparator())
				.append(rejectedLabel)
				.append(" - ")
				.append(MainConstants.REJECTED_STRING)
				.append(System.lineSeparator().repeat(2));

			for (InvoiceModel model : list)
			{
				if (model.getStatus() == InvoiceModel.REJECTED)
				{
					rejectedSize++;

					shortList.append(model.toLetterString(rejectedSize));
					shortList.append(System.lineSeparator());
				}
			}
		}

		return shortList.toString();
	}

} // class InvoiceDatastore
