/*
 * Keeps the client certificate and private key as fixed files in an auth subfolder of the app's
 * private files directory. saveAuthFiles copies them in from content URIs, and the registered
 * checks look at those same paths. isKSeFReady combines the file checks with the NIP and key
 * password read through MainUtils. Every path is rebuilt from the application instance on each
 * call, so nothing is cached here.
 */
package pl.com.rennemex.android.mobile.ksef.auth;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import pl.com.rennemex.android.mobile.ksef.KSeFApplication;
import pl.com.rennemex.android.mobile.ksef.MainUtils;
import pl.com.rennemex.android.mobile.library.AppTracer;
import pl.com.rennemex.android.mobile.library.AppUtils;

public final class AuthManager {
    private static final String TAG = "AuthManager";

    private static final String CERTS_DIR = "auth";
    private static final String CERTS_CRT = "ksef_client.crt";
    private static final String CERTS_KEY = "ksef_client.key";

    /**
     * Only builds the path; the file may not exist yet.
     */
    public static File getKSeFCertificate() {
        return new File(KSeFApplication.getInstance().getFilesDir(), CERTS_DIR + "/" + CERTS_CRT);
    }

    public static File getPrivateKey() {
        return new File(KSeFApplication.getInstance().getFilesDir(), CERTS_DIR + "/" + CERTS_KEY);
    }

    /**
     * True only when both files are non-empty and both the NIP and the password are non-null and
     * non-empty.
     */
    public static boolean isKSeFReady() {
        return isCertificateRegistered() &&
                isPrivateKeyRegistered() &&
                MainUtils.getNIP() != null &&
                !MainUtils.getNIP().isEmpty() &&
                MainUtils.getPrivateKeyPassword() != null &&
                !MainUtils.getPrivateKeyPassword().isEmpty();
    }

    /**
     * An existing but zero-length file counts as not registered.
     */
    public static boolean isCertificateRegistered() {
        File certFile = getKSeFCertificate();
        return certFile.exists() && certFile.length() > 0;
    }

    public static boolean isPrivateKeyRegistered() {
        File keyFile = getPrivateKey();
        return keyFile.exists() && keyFile.length() > 0;
    }

    /**
     * Returns an error message on failure and an empty Optional on success. A null URI skips that
     * file, so one file can be replaced alone. If the key copy fails, the certificate already
     * copied stays in place.
     */
    public static Optional<String> saveAuthFiles(Uri certificateUri, Uri privateKeyUri) {
        try {
            File certDir = new File(KSeFApplication.getInstance().getFilesDir(), CERTS_DIR);
            if (!certDir.exists()) {
                certDir.mkdirs();
            }

            if (certificateUri != null) {
                copyUriToFile(certificateUri, new File(certDir, CERTS_CRT));
            }
            if (privateKeyUri != null) {
                copyUriToFile(privateKeyUri, new File(certDir, CERTS_KEY));
            }
        } catch (Exception e) {
            String msg = AppUtils.getExceptionMessage(e);
            AppTracer.logDebug(TAG, msg);
            return Optional.of(msg);
        }
        return Optional.empty();
    }

    /**
     * The content resolver can return null instead of throwing, so that case is raised as an
     * IOException to reach the caller's error message.
     */
    private static void copyUriToFile(Uri uri, File target) throws IOException {
        try (InputStream in = KSeFApplication.getInstance().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Unable to open input stream for URI: " + uri);
            }

            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
