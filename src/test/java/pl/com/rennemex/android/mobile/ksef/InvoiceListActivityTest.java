/*
 * Exercises InvoiceListActivity against the real database reached through Database and InvoiceDao.
 * The invoice helpers build APIMetadata rows that differ only in KSeF number, invoice number, date
 * and currency. openList stores them under classes 1 and 2 with a January range in MainUtils, so
 * exactly one row per class is in range. The list loads off the main thread, so each test first
 * waits for the empty-list text that replaces the progress text. The row helper forces a measure
 * and layout pass so that view holders exist before they are read.
 */
package pl.com.rennemex.android.mobile.ksef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

import pl.com.rennemex.android.mobile.ksef.api.model.APIMetadata;
import pl.com.rennemex.android.mobile.ksef.database.Database;
import pl.com.rennemex.android.mobile.ksef.database.InvoiceDao;

@RunWith(RobolectricTestRunner.class)
public class InvoiceListActivityTest {

    /**
     * The two-argument form fixes the currency to PLN. Passing null through the three-argument
     * form is how the rollback test makes a store fail.
     */
    private static APIMetadata invoice(String ksefNumber, String issueDate) {
        return invoice(ksefNumber, issueDate, "PLN");
    }

    private static APIMetadata invoice(String ksefNumber, String issueDate, String currency) {
        // The seller, the buyer and the amounts 100, 123 and 23 are the same in every row. Only
        // the KSeF number, the derived "FV/" invoice number, the issue date and the currency tell
        // rows apart.
        return new APIMetadata(ksefNumber, "FV/" + ksefNumber, LocalDate.parse(issueDate), null, null, null,
                new APIMetadata.Party("1111111111", "Seller"),
                new APIMetadata.Buyer(new APIMetadata.Identifier("Nip", "2222222222"), "Buyer"),
                100, 123, 23, currency, null, null, null, false, false, null, null);
    }

    @Test
    public void storeFailureRollsBackTheBatchAndReachesTheCaller() {
        // The batch holds a valid row followed by one with no currency. insertRecords throws
        // IllegalArgumentException on the second, and the count of zero afterwards shows that the
        // first row was not kept either, so the whole batch is committed or dropped together.
        assertThrows(IllegalArgumentException.class, () -> InvoiceDao.insertRecords(Database.getWritable(), 1,
                List.of(invoice("K-SALE", "2024-01-10"), invoice("K-NONE", "2024-01-12", null))));
        assertEquals(0, DatabaseUtils.queryNumEntries(Database.getReadable(), "invoices"));
    }

    /** Stores a January sale (and a February one outside the range) and a purchase; opens the list. */
    private InvoiceListActivity openList() {
        // The range covers only January. K-FEB is therefore stored but filtered out, and the
        // date-range test later brings it into view by moving the range.
        MainUtils.setInvoiceDateFrom("2024-01-01");
        MainUtils.setInvoiceDateTo("2024-01-31");
        InvoiceDao.insertRecords(Database.getWritable(), 1,
                List.of(invoice("K-SALE", "2024-01-10"), invoice("K-FEB", "2024-02-10")));
        // Class 1 is shown under the Sprzedaż title and class 2 under Zakup, as the titles
        // asserted below show.
        InvoiceDao.insertRecords(Database.getWritable(), 2, List.of(invoice("K-BUY", "2024-01-20")));
        InvoiceListActivity activity = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        waitForList(activity);
        return activity;
    }

    /** The list is loaded once the progress text gives way to the empty-list text. */
    private static void waitForList(InvoiceListActivity activity) {
        // The text is compared rather than the visibility, because when rows exist the empty view
        // is hidden but still carries the empty_list text once loading ends.
        TestSupport.waitFor(() -> activity.getString(R.string.empty_list)
                .equals(activity.getBinding().empty.getText().toString()));
    }

    private static String title(InvoiceListActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** Lays the recycler out and gives the row at the position. */
    private static RecyclerView.ViewHolder row(InvoiceListActivity activity, int position) {
        RecyclerView recycler = activity.getBinding().recycler;
        // Without an explicit measure and layout, the recycler has no size under Robolectric and
        // findViewHolderForAdapterPosition returns null. A fixed 1080 by 1920 area holds the few
        // rows used here.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position);
    }

    private static String column(String column, String ksefNumber) {
        // The KSeF number is bound as a query parameter, while the column name is concatenated, so
        // callers pass literal column names only. getString returns the stored value as text,
        // which is why the status is compared with "-1" and "0".
        try (Cursor cursor = Database.getReadable().rawQuery(
                "select " + column + " from invoices where ksef_number = ?", new String[]{ksefNumber})) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void listShowsRangeByClassAndCyclesClasses() {
        InvoiceListActivity activity = openList();
        // Only K-SALE falls in the sale class and range. The title carries a bracketed count
        // prefix, and the swipe test shows that prefix changing from "[1/1]" to "[1]" once the
        // only row is rejected.
        assertEquals(1, activity.getListAdapter().getItemCount());
        assertEquals("K-SALE", ((TextView) row(activity, 0).itemView.findViewById(R.id.invoice_ksef_ref)).getText().toString());
        assertEquals("[1/1] Sprzedaż", title(activity));

        // list_next walks the ring Sprzedaż, Zakup, Inne, Upoważnione and wraps back to Sprzedaż,
        // and list_previous walks the same ring backwards. Classes without rows get a title with
        // no bracketed count and show the empty view.
        shadowOf(activity).clickMenuItem(R.id.list_next);
        assertEquals("[1/1] Zakup", title(activity));
        shadowOf(activity).clickMenuItem(R.id.list_next);
        assertEquals("Inne", title(activity));
        assertEquals(View.VISIBLE, activity.getBinding().empty.getVisibility());
        assertEquals(activity.getString(R.string.empty_list), activity.getBinding().empty.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.list_next);
        assertEquals("Upoważnione", title(activity));
        shadowOf(activity).clickMenuItem(R.id.list_next);
        assertEquals("[1/1] Sprzedaż", title(activity));
        assertEquals(View.GONE, activity.getBinding().empty.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.list_previous);
        assertEquals("Upoważnione", title(activity));
        shadowOf(activity).clickMenuItem(R.id.list_previous);
        assertEquals("Inne", title(activity));
        shadowOf(activity).clickMenuItem(R.id.list_previous);
        assertEquals("[1/1] Zakup", title(activity));
        shadowOf(activity).clickMenuItem(R.id.list_previous);
        assertEquals("[1/1] Sprzedaż", title(activity));
    }

    @Test
    public void dateRangeDialogRefusesInvalidAndReloadsOnValid() {
        InvoiceListActivity activity = openList();
        shadowOf(activity).clickMenuItem(R.id.action_date_range);
        // The dialog is taken from the activity's dialog field, which the menu action fills.
        AlertDialog dialog = activity.dialog;
        TextView from = dialog.findViewById(R.id.date_from);
        TextView to = dialog.findViewById(R.id.date_to);
        assertEquals("2024-01-01", from.getText().toString());
        // The date is picked through the picker while the device locale is Arabic. The field must
        // still end up with ISO text in plain digits, as the next assertion checks.
        TestSupport.onArabicDevice(() -> TestSupport.pickDate(to, 2024, Calendar.JANUARY, 30));
        assertEquals("2024-01-30", to.getText().toString());

        // A start after the end keeps the dialog open, shows date_range_error and leaves the
        // stored start unchanged.
        from.setText("2024-03-01");
        to.setText("2024-02-01");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.date_range_error), ShadowToast.getTextOfLatestToast());
        assertEquals("2024-01-01", MainUtils.getInvoiceDateFrom());

        // A valid range closes the dialog and saves both ends in MainUtils; the end here is the
        // last day of February in a leap year, which is accepted. The list then reloads, and only
        // K-FEB lies in the new range.
        from.setText("2024-02-01");
        to.setText("2024-02-29");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("2024-02-01", MainUtils.getInvoiceDateFrom());
        assertEquals("2024-02-29", MainUtils.getInvoiceDateTo());
        waitForList(activity);
        assertEquals("K-FEB", activity.getListAdapter().getListItem(0).getKsefNumber());
    }

    @Test
    public void swipeRejectsAndAcceptsAgain() throws Exception {
        InvoiceListActivity activity = openList();
        RecyclerView recycler = activity.getBinding().recycler;
        // ItemTouchHelper registers itself as an item decoration, so scanning the decorations
        // finds it. Its callback sits in the private mCallback field and is read by reflection, so
        // onSwiped can be called without simulating a touch gesture.
        ItemTouchHelper helper = null;
        for (int i = 0; i < recycler.getItemDecorationCount(); i++) {
            if (recycler.getItemDecorationAt(i) instanceof ItemTouchHelper found) helper = found;
        }
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(helper);

        // A left swipe writes status -1 for the row. The database is polled because the update
        // runs off the main thread, and afterwards the row takes the rejected color and the title
        // drops its "/1" part.
        callback.onSwiped(row(activity, 0), ItemTouchHelper.LEFT);
        TestSupport.waitFor(() -> "-1".equals(column("status", "K-SALE")));
        assertEquals(activity.getColor(R.color.invoice_rejected), rowColor(row(activity, 0)));
        assertEquals("[1] Sprzedaż", title(activity));

        // A right swipe writes status 0 again, which brings back the accepted color and the
        // "[1/1]" title.
        callback.onSwiped(row(activity, 0), ItemTouchHelper.RIGHT);
        TestSupport.waitFor(() -> "0".equals(column("status", "K-SALE")));
        assertEquals(activity.getColor(R.color.invoice_accepted), rowColor(row(activity, 0)));
        assertEquals("[1/1] Sprzedaż", title(activity));
    }

    private static int rowColor(RecyclerView.ViewHolder holder) {
        // The row background is a layer list whose item_background layer is a GradientDrawable.
        // Its default color is compared with the color resource.
        LayerDrawable background = (LayerDrawable) holder.itemView.getBackground();
        return ((GradientDrawable) background.findDrawableByLayerId(R.id.item_background)).getColor().getDefaultColor();
    }

    @Test
    public void notesAreStoredAndShownAsIcon() {
        InvoiceListActivity activity = openList();
        TextView ref = row(activity, 0).itemView.findViewById(R.id.invoice_ref);
        // Index 0 of getCompoundDrawables is the left or start drawable, which is empty while the
        // row has no notes.
        assertNull(ref.getCompoundDrawables()[0]);

        // The long click opens a popup menu; picking the notes action opens the activity's notes
        // dialog.
        row(activity, 0).itemView.performLongClick();
        TestSupport.clickPopupMenuItem(R.id.action_invoice_notes);
        AlertDialog dialog = activity.dialog;
        ((TextView) dialog.findViewById(R.id.invoice_notes)).setText("check VAT");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The row is fetched again after the save, because the holder read before the notes were
        // stored may no longer be the bound one.
        TestSupport.waitFor(() -> "check VAT".equals(column("notes", "K-SALE")));
        ref = row(activity, 0).itemView.findViewById(R.id.invoice_ref);
        assertNotNull(ref.getCompoundDrawables()[0]);
    }
}
