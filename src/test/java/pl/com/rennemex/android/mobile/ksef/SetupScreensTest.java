/*
 * Drives the three setup screens under Robolectric. Each test seeds stored settings or an invoice
 * row, builds the activity through setup(), edits its views and clicks the save menu item through
 * the shadow. It then reads the outcome back through MainUtils, AuthManager and the invoices
 * table. The helpers share the app's database and preferences with the screens, so an invoice must
 * be stored before the activity is built whenever a test checks whether saving wipes invoices. A
 * completed save shows as isFinishing; a refused one shows as a layout error or a toast with the
 * activity left open.
 */
package pl.com.rennemex.android.mobile.ksef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.com.rennemex.android.mobile.ksef.TestSupport.pickDate;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.com.rennemex.android.mobile.ksef.api.model.APIMetadata;
import pl.com.rennemex.android.mobile.ksef.auth.AuthManager;
import pl.com.rennemex.android.mobile.ksef.database.Database;
import pl.com.rennemex.android.mobile.ksef.database.InvoiceDao;

@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {

    /**
     * Passes when at least one view in the window's decor tree shows the resource's text;
     * findViewsWithText matches contained text without regard to case, so the prompt only has to
     * appear somewhere inside a view.
     */
    private static void assertShows(Activity activity, int stringId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());
    }

    /**
     * Casts to TextView, so viewId must name a TextView or a subclass such as an EditText; an id
     * that is not in the layout throws instead of failing an assertion.
     */
    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /**
     * Counts every row of the invoices table with no filter, so rows of any invoice class are
     * included.
     */
    private static long storedInvoices() {
        return DatabaseUtils.queryNumEntries(Database.getReadable(), "invoices");
    }

    /**
     * Inserts one purchase-class record and checks that it landed, so a later count of 0 proves
     * the screen cleared the table rather than finding it empty.
     */
    private static void storeInvoice() {
        InvoiceDao.insertRecords(Database.getWritable(), MainConstants.INVOICE_CLASS_PURCHASE, List.of(new APIMetadata(
                "KSEF-1", "FV/1", LocalDate.now(), null, null, null, new APIMetadata.Party("1111111111", "Seller"),
                new APIMetadata.Buyer(new APIMetadata.Identifier("Nip", "1234567890"), "Buyer"),
                100, 123, 23, "PLN", null, null, null, false, false, null, null)));
        assertEquals(1, storedInvoices());
    }

    /** Clicks a file button and answers its document picker with a file holding the content. */
    private static void pick(Activity activity, int buttonId, String name, String content) throws Exception {
        // The file is written before the click, so it already exists in the cache directory when
        // its file URI is handed back as the picker's answer.
        File file = new File(activity.getCacheDir(), name);
        Files.writeString(file.toPath(), content);
        activity.findViewById(buttonId).performClick();
        // Takes the intent the click started for a result; if the button started nothing, reading
        // its intent field throws.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, intent.getAction());
        // Delivers RESULT_OK with the file URI as data; the callers read the status line right
        // after this returns.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void ksefSetupSavesFilesAndCredentialsAndWipesInvoices() throws Exception {
        // The invoice is stored first, so the count of 0 at the end shows that this first KSeF
        // save clears stored invoices.
        storeInvoice();
        SetupKSeFActivity activity = Robolectric.buildActivity(SetupKSeFActivity.class).setup().get();
        assertShows(activity, R.string.ksef_certificate_files_prompt);
        // The status lines are built from the library's app_selected string, then a colon, a space
        // and the file name; picking client.crt gives that prefix followed by ": client.crt".
        String selected = activity.getString(pl.com.rennemex.android.mobile.library.R.string.app_selected);
        pick(activity, R.id.button_certificate, "client.crt", "CERT");
        assertEquals(selected + ": client.crt", text(activity, R.id.certificate_status));
        pick(activity, R.id.button_private_key, "client.key", "KEY");
        assertEquals(selected + ": client.key", text(activity, R.id.private_key_status));

        ((TextView) activity.findViewById(R.id.ksef_nip)).setText("1234567890");
        ((TextView) activity.findViewById(R.id.private_key)).setText("secret");
        ((CheckBox) activity.findViewById(R.id.remember_password)).setChecked(true);
        // Save copies both picked files to the locations AuthManager returns and stores NIP,
        // password and the remember flag; with the box checked, no password date is kept.
        shadowOf(activity).clickMenuItem(R.id.settings_ksef_save);

        assertEquals("CERT", Files.readString(AuthManager.getKSeFCertificate().toPath()));
        assertEquals("KEY", Files.readString(AuthManager.getPrivateKey().toPath()));
        assertEquals("1234567890", MainUtils.getNIP());
        assertEquals("secret", MainUtils.getPrivateKeyPassword());
        assertTrue(MainUtils.isRememberPrivateKeyPassword());
        assertNull(MainUtils.getPrivateKeyPasswordDate());
        assertEquals(0, storedInvoices());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ksefSetupRefusesBadInputAndWipesInvoicesOnlyOnChange() throws Exception {
        // setKSeF registers KSeF beforehand, and the asserts rely on its results: the status reads
        // ksef_registered, the NIP field holds 1234567890 and the stored password is secret.
        MainActivityTest.setKSeF();
        storeInvoice();
        SetupKSeFActivity activity = Robolectric.buildActivity(SetupKSeFActivity.class).setup().get();
        assertEquals(activity.getString(R.string.ksef_registered), text(activity, R.id.certificate_status));
        TextView nip = activity.findViewById(R.id.ksef_nip);
        TextView password = activity.findViewById(R.id.private_key);
        assertEquals("1234567890", nip.getText().toString());

        // Nine digits are refused with the NIP layout's error, and nothing is stored.
        nip.setText("123456789");
        shadowOf(activity).clickMenuItem(R.id.settings_ksef_save);
        TextInputLayout nipLayout = activity.findViewById(R.id.ksef_nip_layout);
        assertEquals(activity.getString(R.string.ksef_nip_error), nipLayout.getError().toString());
        nip.setText("1234567890");
        // An empty password with a valid NIP is refused next; the stored password stays secret and
        // the activity stays open, so neither refusal changes saved state.
        password.setText("");
        shadowOf(activity).clickMenuItem(R.id.settings_ksef_save);
        TextInputLayout passwordLayout = activity.findViewById(R.id.private_key_layout);
        assertEquals(activity.getString(R.string.ksef_private_key_no_password), passwordLayout.getError().toString());
        assertEquals("secret", MainUtils.getPrivateKeyPassword());
        assertFalse(activity.isFinishing());

        // Same NIP, no file picked, remember box unchecked: the password is dated, invoices stay.
        password.setText("changed");
        shadowOf(activity).clickMenuItem(R.id.settings_ksef_save);
        assertEquals("changed", MainUtils.getPrivateKeyPassword());
        assertFalse(MainUtils.isRememberPrivateKeyPassword());
        assertEquals(LocalDate.now(), MainUtils.getPrivateKeyPasswordDate());
        assertEquals(1, storedInvoices());
        assertTrue(activity.isFinishing());

        // A new key alone wipes them.
        SetupKSeFActivity again = Robolectric.buildActivity(SetupKSeFActivity.class).setup().get();
        // A new activity is built because the previous one has finished; nothing is typed, so this
        // save relies on the fields being filled from stored settings, as at the start of the
        // test.
        pick(again, R.id.button_private_key, "new.key", "NEW");
        shadowOf(again).clickMenuItem(R.id.settings_ksef_save);
        assertEquals("NEW", Files.readString(AuthManager.getPrivateKey().toPath()));
        assertEquals(0, storedInvoices());
    }

    @Test
    public void bookingOfficeLoadsAndSavesItsFields() {
        // The stored values are set before the activity is built, so the test can check that
        // building it fills the three fields from them.
        MainUtils.setEmailAddress("old@example.com");
        MainUtils.setLetterSubject("Old subject");
        MainUtils.setLetterTemplate("Old letter");
        SetupBookingOfficeActivity activity = Robolectric.buildActivity(SetupBookingOfficeActivity.class).setup().get();
        assertShows(activity, R.string.booking_office_prompt);
        int[] fields = {R.id.office_email_address, R.id.office_letter_subject, R.id.office_letter_template};
        String[] shown = {"old@example.com", "Old subject", "Old letter"};
        String[] typed = {"office@example.com", "Invoices", "Attached."};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(shown[i], text(activity, fields[i]));
            ((TextView) activity.findViewById(fields[i])).setText(typed[i]);
        }

        // Save stores each field's current text and finishes the activity.
        shadowOf(activity).clickMenuItem(R.id.settings_office_save);
        assertEquals("office@example.com", MainUtils.getEmailAddress());
        assertEquals("Invoices", MainUtils.getLetterSubject());
        assertEquals("Attached.", MainUtils.getLetterTemplate());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void programSettingsPickDatesAndSave() {
        // The seeded dates give the pickers a known starting day, because pickDate asserts that
        // each picker opens on its field's current date.
        MainUtils.setInvoiceDateFrom("2024-03-10");
        MainUtils.setInvoiceDateTo("2024-03-20");
        SetupProgramActivity activity = Robolectric.buildActivity(SetupProgramActivity.class).setup().get();
        assertShows(activity, R.string.program_settings_prompt);
        // The dates are picked under an Arabic (Egypt) default locale, and the asserts below still
        // require ISO text with ASCII digits such as 2024-01-05.
        TestSupport.onArabicDevice(() -> {
            pickDate(activity.findViewById(R.id.date_from), 2024, Calendar.JANUARY, 5);
            // Months are zero-based Calendar constants; February 29 exists because 2024 is a leap
            // year.
            pickDate(activity.findViewById(R.id.date_to), 2024, Calendar.FEBRUARY, 29);
        });
        assertEquals("2024-01-05", text(activity, R.id.date_from));
        assertEquals("2024-02-29", text(activity, R.id.date_to));
        ((CheckBox) activity.findViewById(R.id.check_xml_zipped)).setChecked(true);

        // The range 2024-01-05 to 2024-02-29 is in order, so save stores both dates and the zipped
        // flag, then finishes.
        shadowOf(activity).clickMenuItem(R.id.settings_program_save);
        assertEquals("2024-01-05", MainUtils.getInvoiceDateFrom());
        assertEquals("2024-02-29", MainUtils.getInvoiceDateTo());
        assertTrue(MainUtils.isXMLZipped());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void programSettingsRefuseRangeStartingAfterItsEnd() {
        MainUtils.setInvoiceDateFrom("2024-03-10");
        MainUtils.setInvoiceDateTo("2024-03-20");
        SetupProgramActivity activity = Robolectric.buildActivity(SetupProgramActivity.class).setup().get();
        // Picking March 9 as the end while the start is March 10 puts the end before the start, so
        // the activity toasts date_range_error and leaves the field at 2024-03-20.
        pickDate(activity.findViewById(R.id.date_to), 2024, Calendar.MARCH, 9);
        assertEquals(activity.getString(R.string.date_range_error), ShadowToast.getTextOfLatestToast());
        assertEquals("2024-03-20", text(activity, R.id.date_to));

        // Save checks the fields again.
        ShadowToast.reset();
        ((TextView) activity.findViewById(R.id.date_from)).setText("2024-03-21");
        ((CheckBox) activity.findViewById(R.id.check_xml_zipped)).setChecked(true);
        // Typing 2024-03-21 straight into the from field skips the picker's check; the toasts were
        // reset just before, so this toast must come from save itself. Save sees 21 after 20 and
        // stores nothing: the from date stays 2024-03-10 and the checked zip box is not saved.
        shadowOf(activity).clickMenuItem(R.id.settings_program_save);
        assertEquals(activity.getString(R.string.date_range_error), ShadowToast.getTextOfLatestToast());
        assertEquals("2024-03-10", MainUtils.getInvoiceDateFrom());
        assertFalse(MainUtils.isXMLZipped());
        assertFalse(activity.isFinishing());
    }
}
