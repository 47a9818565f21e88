/*
 * Gives the tests helpers built around the Robolectric main thread. The helpers that wait, pick a
 * date or click a popup item drive the shadow main looper and dialogs directly, because queued
 * results and callbacks only run when that looper is idled. The other helpers prepare the outside
 * world: a child JVM reachable at an http base URL on a probed loopback port, a PEM certificate
 * with an encrypted key, or a temporary default locale. The class keeps no state of its own. Only
 * the default locale, restored in a finally block, and the shutdown hooks for started processes
 * outlive a call.
 */
package pl.com.rennemex.android.mobile.ksef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.spec.ECGenParameterSpec;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared by the tests: waiting for the activities' background work, picking a date, starting the
 * stand-ins of stubs/ on a free loopback port, and making a certificate with its key.
 */
public final class TestSupport {

    /**
     * Runs the main looper until the condition holds; the activities post their results there from
     * their executors.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 30 seconds of wall time; each round idles the looper before checking, so
        // anything already posted runs before the condition is first tested.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // The short sleep lets executor threads progress between idles; if the condition
                // already holds after the first idle, no sleep happens at all.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt restores the thread's flag and stops waiting, which falls through
                // to the failure below instead of returning.
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("condition not met in time");
    }

    /** Opens the field's date picker, checks it starts at the field's day, sets a date and confirms. */
    public static void pickDate(TextView field, int year, int month, int day) {
        // The click must open a DatePickerDialog, because the latest dialog is cast to that type.
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        // DatePicker months are zero-based, hence the +1, and LocalDate.toString gives yyyy-MM-dd;
        // a field holding 2024-03-20 must open a picker showing month 2, day 20.
        assertEquals(field.getText().toString(),
                LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()).toString());
        picker.updateDate(year, month, day);
        // The positive button runs the date-set listener; the idle afterwards runs anything the
        // listener posted, such as a toast, before the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the steps as on a device set to Arabic (Egypt), whose digits are not Latin. */
    public static void onArabicDevice(Runnable steps) {
        Locale locale = Locale.getDefault();
        // forLanguageTag("ar-EG") selects Arabic as used in Egypt; the finally block restores the
        // previous default even when a step fails an assertion, so later tests run under the old
        // locale.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            steps.run();
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Starts "java stubs/<file> <port> <args...>" and waits until it accepts connections. Returns
     * the base URL, which the stand-in's setting takes; the process ends with the test JVM.
     */
    public static String startStub(String file, String... args) throws Exception {
        int port;
        // Port 0 asks the OS for a free port; the socket is closed at once so the child process
        // can bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        List<String> command = new ArrayList<>(List.of(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/" + file, String.valueOf(port)));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).inheritIO().start();
        // The hook destroys the child when the test JVM exits; nothing stops it sooner.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 60_000;
        // Polls every 100 ms for up to 60 seconds; a successful connect means the child is
        // listening, and a dead child ends the loop early, leading to the exception below.
        while (System.currentTimeMillis() < end && process.isAlive()) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return "http://127.0.0.1:" + port + "/";
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException(file + " did not start");
    }

    /**
     * A fresh self-signed certificate (valid from a minute ago for a day) and its private key as
     * encrypted PKCS#8, both PEM texts: {certificate, key}. keyAlgorithm is "RSA" or "EC" (P-256).
     */
    public static String[] certificateAndKey(String keyAlgorithm, String password) throws Exception {
        // The provider object is handed straight to the signer and encryptor builders instead of
        // being registered globally.
        Provider bc = new BouncyCastleProvider();
        KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm);
        if (keyAlgorithm.equals("EC")) {
            // secp256r1 is the P-256 curve; any algorithm other than EC is initialised with 2048
            // bits, which suits RSA.
            generator.initialize(new ECGenParameterSpec("secp256r1"));
        } else {
            generator.initialize(2048);
        }
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Test, O=Test, C=PL");
        // Issuer and subject are the same name, which makes the certificate self-signed; nanoTime
        // as serial keeps serials apart across calls, and validity runs from 60 000 ms before now
        // to 86 400 000 ms after.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()),
                new Date(System.currentTimeMillis() - 60_000), new Date(System.currentTimeMillis() + 86_400_000), name, keyPair.getPublic());
        // The signature algorithm has to match the key type: SHA-256 with ECDSA for EC, with RSA
        // otherwise.
        String signer = keyAlgorithm.equals("EC") ? "SHA256withECDSA" : "SHA256withRSA";
        StringWriter certificate = new StringWriter();
        StringWriter key = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(certificate)) {
            writer.writeObject(builder.build(new JcaContentSignerBuilder(signer).setProvider(bc).build(keyPair.getPrivate())));
        }
        try (JcaPEMWriter writer = new JcaPEMWriter(key)) {
            // The key is written as PKCS#8 encrypted with AES-256-CBC under the password, so
            // reading it back needs that password; XAdESGeneratorTest relies on this to make a
            // wrong password fail.
            writer.writeObject(new JcaPKCS8Generator(keyPair.getPrivate(),
                    new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC).setProvider(bc).setPassword(password.toCharArray()).build()));
        }
        return new String[]{certificate.toString(), key.toString()};
    }

    /**
     * Clicks an item of the latest shown androidx PopupMenu: its PopupWindow holds a ListView of
     * the menu items, and an item click runs the listener that the app set.
     */
    public static void clickPopupMenuItem(int itemId) {
        // Takes the application shadow's latest popup window; if no popup was shown, the next line
        // fails on a null window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findListView(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to MenuItem and matched by item id; performItemClick gets
            // a null view along with the position and the adapter's id for it.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // If no item matches, the test fails with an AssertionError naming the id.
        throw new AssertionError("no popup menu item " + itemId);
    }

    /**
     * Searches depth-first in child order and returns the first ListView found, or null when there
     * is none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
