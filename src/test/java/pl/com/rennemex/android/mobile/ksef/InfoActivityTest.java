/*
 * Checks the screen that InfoActivity shows and its contact-by-mail menu action. A NIP and a
 * licence expiry are stored through MainUtils before the activity is built, so they appear in the
 * app_info text together with the version and the app UUID. The list_send menu item is then
 * clicked twice: first with any intent allowed to start, to inspect the mail intent, and then with
 * activity resolution checked, to reach the branch where no mail app exists.
 */
package pl.com.rennemex.android.mobile.ksef;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.com.rennemex.android.mobile.library.R.string;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void infoShowsIdentifiersAndMenuWritesToTheMaker() {
        // These values must be in MainUtils before setup(), because the assertions below expect
        // them in the text that is built while the activity is created.
        MainUtils.setNIP("1234567890");
        MainUtils.setExpirationDate("2027-01-31");
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The UUID is read after setup and then matched against both the screen and the letter, so
        // MainUtils must return the same value on every call.
        String uuid = MainUtils.getAppUUID();
        String info = ((TextView) activity.findViewById(R.id.app_info)).getText().toString();
        assertTrue(info, info.contains(activity.getString(string.app_version) + " 1.0"));
        assertTrue(info, info.contains(activity.getString(string.app_uuid_private_label) + " " + uuid));
        assertTrue(info, info.contains(activity.getString(string.app_nip_label) + ": 1234567890"));
        assertTrue(info, info.contains(activity.getString(string.app_check_licence_maturity) + " 2027-01-31"));

        // Robolectric does not really start the mail app. It records the intent, and
        // getNextStartedActivityForResult takes it off the queue, so this only works if the menu
        // action starts the intent for a result.
        shadowOf(activity).clickMenuItem(R.id.list_send);
        Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{activity.getString(string.app_contact_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String letter = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The letter is checked only by fragments (the version after a colon, the UUID and the NIP
        // after a colon), so the wording of the labels in the body can change without breaking
        // this.
        assertTrue(letter, letter.contains(": 1.0") && letter.contains(uuid) && letter.contains(": 1234567890"));

        // With checkActivities(true), Robolectric refuses intents that no registered activity
        // resolves. Nothing resolves the mail intent, so the second click must take the no-app
        // path, shown by a toast and an empty start queue.
        shadowOf(activity.getApplication()).checkActivities(true); // no mail app
        shadowOf(activity).clickMenuItem(R.id.list_send);
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
