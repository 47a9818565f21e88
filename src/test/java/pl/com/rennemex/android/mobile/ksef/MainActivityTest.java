/*
 * Drives MainActivity's routing between its two setup screens and the dashboard under Robolectric.
 * LicenceStub.java is started once and its URL set in licence.api.url. setKSeF leaves what the
 * KSeF setup screen would store: both files with content, a NIP and a key password. returnFrom
 * hands RESULT_OK back to whichever screen MainActivity started last and idles the main looper so
 * the posted recreate() runs. The tests cover a fresh install, an unfinished setup, the
 * refused-licence dialog and the expiry label, which is fed through the activity's handler.
 */
package pl.com.rennemex.android.mobile.ksef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;

import pl.com.rennemex.android.mobile.ksef.auth.AuthManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void licenceStub() throws Exception {
        // The stand-in refuses every request.
        System.setProperty("licence.api.url", TestSupport.startStub("LicenceStub.java"));
    }

    /** What SetupKSeFActivity leaves behind: both files with content, NIP and key password. */
    static void setKSeF() throws Exception {
        // Only the existence and non-empty content of the files are set. Three bytes are enough
        // for routing but are not a certificate that could sign anything.
        for (File file : new File[]{AuthManager.getKSeFCertificate(), AuthManager.getPrivateKey()}) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
        MainUtils.setNIP("1234567890");
        MainUtils.setPrivateKeyPassword("secret");
    }

    /** Delivers the result of the screen the activity started last and runs a recreate() it posts. */
    private static void returnFrom(Activity activity, Class<?> screen) {
        // The started screen's class is checked first, so a routing change fails here with a clear
        // mismatch.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity dashboard() throws Exception {
        setKSeF();
        MainUtils.setEmailAddress("office@example.com");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void freshInstallRoutesThroughBothSetupsToDashboard() throws Exception {
        // Without the certificate and key files, setup() clears all four of these values, as the
        // asserts right after it show.
        MainUtils.setNIP("1111111111");
        MainUtils.setPrivateKeyPassword("old");
        MainUtils.setPrivateKeyPasswordDate(LocalDate.now());
        MainUtils.setRememberPrivateKeyPassword(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(MainUtils.getNIP());
        assertNull(MainUtils.getPrivateKeyPassword());
        assertNull(MainUtils.getPrivateKeyPasswordDate());
        assertFalse(MainUtils.isRememberPrivateKeyPassword());

        // With the KSeF files written before returning, the next screen MainActivity starts is the
        // booking-office setup, which is passed once an e-mail address is set.
        setKSeF();
        returnFrom(controller.get(), SetupKSeFActivity.class);
        MainUtils.setEmailAddress("office@example.com");
        returnFrom(controller.get(), SetupBookingOfficeActivity.class);

        MainActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view carries the invoice-list label, and the info label must be on screen.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.action_invoices_list), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.clear();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.title_info), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).isShown());
        // Each dashboard action must start the screen at the same index in screens.
        int[] actions = {R.id.action_info, R.id.action_invoices_office, R.id.action_settings_ksef,
                R.id.action_settings_booking_office, R.id.action_settings_params};
        Class<?>[] screens = {InfoActivity.class, InvoiceListActivity.class, SetupKSeFActivity.class,
                SetupBookingOfficeActivity.class, SetupProgramActivity.class};
        for (int i = 0; i < actions.length; i++) {
            activity.findViewById(actions[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void setupLeftUnfinishedEndsTheApp() throws Exception {
        // Returning RESULT_OK from KSeF setup with nothing stored finishes the app. So does
        // returning from booking-office setup with the KSeF part done but no e-mail address.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        returnFrom(fresh, SetupKSeFActivity.class);
        assertTrue(fresh.isFinishing());

        setKSeF();
        MainActivity noOffice = Robolectric.buildActivity(MainActivity.class).setup().get();
        returnFrom(noOffice, SetupBookingOfficeActivity.class);
        assertTrue(noOffice.isFinishing());
    }

    @Test
    public void refusedSubscriptionShowsDialogWhoseCloseEndsTheApp() throws Exception {
        MainActivity activity = dashboard();
        // Until the licence check answers, the label shows the validation text.
        TextView maturity = activity.findViewById(R.id.certificate_maturity);
        assertEquals(activity.getString(R.string.certificate_validation), maturity.getText().toString());

        // The refusal arrives in the background, so the dialog is polled. Its neutral button
        // finishes the activity once the looper has run.
        TestSupport.waitFor(() -> activity.dialog != null);
        TextView message = activity.dialog.findViewById(R.id.dialog_message);
        assertEquals(activity.getString(R.string.certificate_exception), message.getText().toString());
        activity.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void expiryLabelCountsDaysLeft() throws Exception {
        MainActivity activity = dashboard();
        TextView maturity = activity.findViewById(R.id.certificate_maturity);
        String[] texts = {activity.getString(R.string.certificate_expire_tomorrow),
                activity.getString(R.string.certificate_expire_after_tomorrow),
                String.format(activity.getString(R.string.certificate_expire_soon), 2),
                String.format(activity.getString(R.string.certificate_expire_soon), 7)};
        // Expiry dates are today plus these days. Today gives the tomorrow text, plus 1 the
        // after-tomorrow text, and plus 2 and plus 7 the "soon" text with that number, while plus
        // 8 hides the label.
        int[] days = {0, 1, 2, 7};
        for (int i = 0; i < days.length; i++) {
            // The expiry LocalDate travels as the message obj. The message is handled on the main
            // looper, so the looper is idled before the label is read.
            activity.handler.obtainMessage(MainConstants.certificateVerified, LocalDate.now().plusDays(days[i])).sendToTarget();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(texts[i], maturity.getText().toString());
        }
        activity.handler.obtainMessage(MainConstants.certificateVerified, LocalDate.now().plusDays(8)).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, maturity.getVisibility());
    }
}
