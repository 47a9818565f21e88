/*
 * Exercises the shared library code in isolation, with Robolectric supplying the application
 * context for string resources, the main looper and layout inflation. Each test builds its inputs
 * inline and checks results together with boundary cases such as null arguments, unknown ids and
 * empty XML elements. No test depends on state left by another.
 */
package pl.com.rennemex.android.mobile.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.com.rennemex.android.mobile.library.databinding.AppInfoBinding;
import pl.com.rennemex.android.mobile.library.databinding.AppPopupItemBinding;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Robolectric's application context, used to resolve the library's strings and to inflate its
     * layouts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void licenceRoundTripsThroughXml() {
        LicenceModel licence = new LicenceModel(null);
        licence.setNin("1234567890");
        licence.setAppCode(AppConstant.APP_MOBILE_ORDERS);
        licence.setUuid("u-1");
        // The expiration is in epoch milliseconds and has to survive marshalling and parsing as
        // the same Long.
        licence.setExpirationDate(1767225600000L);
        // Functionalities are comma-separated numbers: "0,2" grants 0 and 2 but not 1, as the
        // checks below confirm.
        licence.setBaseFunctionality("0,2");
        licence.setExtraFunctionality("4");

        // Parsing marshal's output and marshalling again must give identical XML, so no field is
        // lost or reformatted.
        LicenceModel copy = new LicenceModel(licence.marshal());
        assertEquals(licence.marshal(), copy.marshal());
        assertEquals(Long.valueOf(1767225600000L), copy.getExpirationDate());

        // The key file name joins NIN, app code and UUID with dots and ends in .key;
        // APP_MOBILE_ORDERS appears as 1 here.
        assertEquals("1234567890.1.u-1.key", copy.getKeyFileName());
        assertTrue(copy.isVerified("1234567890", "u-1"));
        assertFalse(copy.isVerified("1234567890", "u-2"));
        assertFalse(copy.isNinVerified("0987654321"));
        assertTrue(copy.isBaseFunctionality(2));
        assertFalse(copy.isBaseFunctionality(1));
        assertTrue(copy.isExtraFunctionality(4));
        assertFalse(copy.isExtraFunctionality(0));
    }

    @Test
    public void emptyLicenceAllowsEveryBasePermitAndNoExtra() {
        // An empty Date gives a null expiration, a missing UUID drops that part of the file name,
        // and an empty Base grants every base permit while no extra is granted.
        LicenceModel empty = new LicenceModel("<Licence><NIN>1234567890</NIN><APP_CODE>0</APP_CODE><Date /><Base /></Licence>");
        assertNull(empty.getExpirationDate());
        assertEquals("1234567890.0.key", empty.getKeyFileName());
        // With no stored UUID, verification fails even for a matching NIN and a null UUID.
        assertFalse(empty.isVerified("1234567890", null));
        assertTrue(empty.isBaseFunctionality(AppConstant.PERMIT_HTTP));
        assertFalse(empty.isExtraFunctionality(AppConstant.EXTRA_DROPBOX));
    }

    @Test
    public void appUtilsRules() {
        assertTrue(AppUtils.isSuperUser("0000000000"));
        assertFalse(AppUtils.isSuperUser("1234567890"));
        // A null NIN gives false instead of throwing.
        assertFalse(AppUtils.isSuperUser(null));

        int business = AppConstant.APP_MOBILE_BUSINESS;
        // Titles depend on the app code: the business app maps permits to Polish titles, while the
        // orders app and the unknown number 99 give no_permission.
        assertEquals("Magazyn", context.getString(AppUtils.getBaseFunctionalityTitleID(business, AppConstant.PERMIT_WAREHOUSE)));
        assertEquals("Cenniki", context.getString(AppUtils.getExtraFunctionalityTitleID(business, AppConstant.EXTRA_PRICE_LISTS)));
        assertEquals(R.string.no_permission, AppUtils.getBaseFunctionalityTitleID(AppConstant.APP_MOBILE_ORDERS, AppConstant.PERMIT_WAREHOUSE));
        assertEquals(R.string.no_permission, AppUtils.getExtraFunctionalityTitleID(AppConstant.APP_MOBILE_ORDERS, AppConstant.EXTRA_PRICE_LISTS));
        assertEquals(R.string.no_permission, AppUtils.getBaseFunctionalityTitleID(business, 99));
        assertEquals(R.string.no_permission, AppUtils.getExtraFunctionalityTitleID(business, 99));

        // stamper puts the value in place of the marker and removes the marker when the value is
        // null; a null template gives just the value.
        assertEquals("lci_log_2024.txt", AppUtils.stamper("lci_log_stamp.txt", "stamp", "2024"));
        assertEquals("lci_log_.txt", AppUtils.stamper("lci_log_stamp.txt", "stamp", null));
        assertEquals("2024", AppUtils.stamper(null, "stamp", "2024"));
        // getText trims outer spaces but keeps inner ones; null text gives an empty string.
        assertEquals("a b", AppUtils.getText(new SpannableStringBuilder(" a b ")));
        assertEquals("", AppUtils.getText(null));
        assertEquals("boom", AppUtils.getExceptionMessage(new IllegalStateException("boom")));
        // Without a message, getExceptionMessage falls back to the exception's class name.
        assertEquals("java.lang.NullPointerException", AppUtils.getExceptionMessage(new NullPointerException()));
    }

    /** AppUtils.sendMessage and MyBaseRunnable.sendMessage. */
    @Test
    public void messagesReachTheHandler() {
        List<String> received = new ArrayList<>();
        // The callback records what:obj for each message; messages reach it only when the main
        // looper is idled below.
        Handler handler = new Handler(Looper.getMainLooper(), m -> received.add(m.what + ":" + m.obj));
        AppUtils.sendMessage(handler, 1);
        AppUtils.sendMessage(handler, 2, "a");
        new MyBaseRunnable(handler).sendMessage(3);
        new MyBaseRunnable(handler).sendMessage(4, "b");
        // A null handler is skipped without throwing, so messages 5 and 6 never arrive.
        AppUtils.sendMessage(null, 5);
        new MyBaseRunnable(null).sendMessage(6, "c");
        shadowOf(Looper.getMainLooper()).idle();
        // The list keeps sending order, because every message goes through the same looper.
        assertEquals(List.of("1:null", "2:a", "3:null", "4:b"), received);
    }

    @Test
    public void secretCodeRules() {
        // "1" and "2" sum below 313 and count as 971: base 1942, 1942 % 821 ("317") = 300 -> "c"
        assertEquals("c00", CodeGenerator.getSecretCode("1-2", null));
        // abc contains no digits, so it gives the same code as null.
        assertEquals("c00", CodeGenerator.getSecretCode("1-2", "abc"));
        assertEquals("000", CodeGenerator.getSecretCode("1-2", "a5")); // only the digits count
        // A UUID containing digits gives a six-character code, and a repeated call gives the same
        // one, so the result depends only on its inputs.
        String code = CodeGenerator.getSecretCode("123e4567-e89b-12d3-a456-426614174000", "2024");
        assertEquals(6, code.length());
        assertEquals(code, CodeGenerator.getSecretCode("123e4567-e89b-12d3-a456-426614174000", "2024"));
    }

    @Test
    public void secretCodingRoundTrips() throws Exception {
        // encrypt must change the text and decrypt must restore it exactly, including the
        // non-ASCII ł.
        String secret = SecretCoding.encrypt("hasło-123");
        assertNotEquals("hasło-123", secret);
        assertEquals("hasło-123", SecretCoding.decrypt(secret));
    }

    @Test
    public void libraryLayoutsInflate() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, the root must still be a vertical LinearLayout.
        assertEquals(LinearLayout.VERTICAL, AppInfoBinding.inflate(inflater).getRoot().getOrientation());
        FrameLayout parent = new FrameLayout(context);
        // With attachToParent true the root is added to parent, and the binding's customPopupItem
        // field is that root view itself.
        AppPopupItemBinding popup = AppPopupItemBinding.inflate(inflater, parent, true);
        assertSame(popup.getRoot(), popup.customPopupItem);
        assertSame(parent, popup.getRoot().getParent());
        assertEquals(R.id.custom_popup_item, popup.customPopupItem.getId());
    }
}
