/*
 * Runs the challenge-and-signature login when the stored authentication token is missing or past
 * its date. Both requests go through HttpClient, which blocks, so the challenge callback calls
 * requestAuthorization and the whole chain ends before run returns. On success the new token is
 * stored in the application object. On failure only a messageException is sent.
 * TokenSessionRunnable relies on this order and calls this run first.
 */
package pl.com.rennemex.android.mobile.ksef.api;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.StringRes;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.time.LocalDate;

import pl.com.rennemex.android.mobile.ksef.KSeFApplication;
import pl.com.rennemex.android.mobile.ksef.MainConstants;
import pl.com.rennemex.android.mobile.ksef.MainUtils;
import pl.com.rennemex.android.mobile.ksef.R;
import pl.com.rennemex.android.mobile.ksef.api.model.APIAuthenticationToken;
import pl.com.rennemex.android.mobile.ksef.api.model.APIChallenge;
import pl.com.rennemex.android.mobile.ksef.auth.AuthManager;
import pl.com.rennemex.android.mobile.ksef.auth.XAdESGenerator;
import pl.com.rennemex.android.mobile.library.AppTracer;
import pl.com.rennemex.android.mobile.library.AppUtils;
import pl.com.rennemex.android.mobile.library.MyBaseRunnable;

/**
 * Gets a new authentication token when the stored one is missing or expired. It sends a challenge,
 * then posts a XAdES-signed answer. messageProgress carries progress text and messageException
 * carries failure text.
 */
public class AuthorizationRunnable extends MyBaseRunnable {

    private final String TAG = AuthorizationRunnable.class.getSimpleName();

    public AuthorizationRunnable(Handler handler) {
        super(handler);
    }

    public Context getContext() {
        return KSeFApplication.getInstance();
    }

    public String getString(@StringRes int stringId) {
        return KSeFApplication.getInstance().getString(stringId);
    }

    /**
     * Treats null as expired and compares whole days only. A token valid until today is still
     * valid, and one valid until yesterday is expired.
     */
    public boolean isExpired(final LocalDate validUntil) {
        return validUntil == null || validUntil.isBefore(LocalDate.now());
    }

    /**
     * Reads the token held by the application object. A missing token counts as expired. Otherwise
     * its validUntil is turned into a LocalDate and checked by isExpired.
     */
    public boolean isAuthorizationTokenExpired() {
        APIAuthenticationToken apiAuthenticationToken = KSeFApplication.getInstance().getAuthToken();
        if (apiAuthenticationToken == null) {
            return true;
        }

        LocalDate validUntil = MainUtils.convertToLocalDate(apiAuthenticationToken.authenticationToken().validUntil());
        return isExpired(validUntil);
    }

    /**
     * Signs the challenge with the stored certificate and private key, then posts it. A file or
     * signing failure sends messageException with the "failed" text. The post is synchronous, so
     * both streams stay open until the response has been handled.
     */
    public void requestAuthorization(final String challenge) {

        // The progress text is sent before the files are opened, so the step is shown even when
        // opening or signing fails.
        sendMessage(MainConstants.messageProgress, getString(R.string.ksef_api_session_authentication));

        // Try-with-resources closes both streams on every exit, including exceptions thrown by the
        // signing step.
        try (InputStream certificateInputStream = new FileInputStream(AuthManager.getKSeFCertificate());
             InputStream privateKeyInputStream = new FileInputStream(AuthManager.getPrivateKey())) {

            String challengeXML = XAdESGenerator.generateXAdES(challenge, MainUtils.getNIP(), MainUtils.getPrivateKeyPassword(), certificateInputStream, privateKeyInputStream);

            HttpKSeFClient.postXAdESSignature(challengeXML, new HttpClient.OnHTTPRespond() {

                @Override
                public void onSuccess(int respondCode, String respondBody) {
                    try {
                        // Only 202 counts as success. Any other 2xx code reaches the else branch,
                        // for example 200 gives the rejected text followed by " (200).".
                        if (respondCode == HttpURLConnection.HTTP_ACCEPTED) {
                            APIAuthenticationToken apiAuthenticationToken = KSeFApplication.getMoshi().adapter(APIAuthenticationToken.class).fromJson(respondBody);

                            // Storing the token here is what later makes
                            // isAuthorizationTokenExpired false and lets TokenSessionRunnable
                            // redeem it.
                            KSeFApplication.getInstance().setAuthToken(apiAuthenticationToken);

                        } else {
                            sendMessage(MainConstants.messageException, getString(R.string.ksef_api_session_authentication_rejected) + " (" + respondCode + ").");
                        }
                    } catch (Exception e) {
                        // A body that fails to parse is logged, and the rejected text is sent
                        // without a response code.
                        AppTracer.logDebug(TAG, AppUtils.getExceptionMessage(e));
                        sendMessage(MainConstants.messageException, getString(R.string.ksef_api_session_authentication_rejected));
                    }
                }

                @Override
                public void onError(int respondCode, String message) {
                    // HttpClient passes code 0 for a transport failure. The server's body or the
                    // exception text follows on a new line.
                    sendMessage(MainConstants.messageException,getString(R.string.ksef_api_session_authentication_rejected) + " (" + respondCode + ")." + System.lineSeparator() + message);
                }
            });

        } catch (Exception e) {
            // Reached when a file cannot be opened or the XAdES signature cannot be built.
            AppTracer.logDebug(TAG, AppUtils.getExceptionMessage(e));
            sendMessage(MainConstants.messageException, getString(R.string.ksef_api_session_authentication_failed));
        }
    }

    @Override
    public void run() {
        super.run();

        // When the token is still valid, run sends nothing and makes no request.
        if (isAuthorizationTokenExpired()) {
            KSeFApplication.getInstance().setAuthToken(null);
            // Clearing the session token as well makes TokenSessionRunnable redeem a new one from
            // the fresh authentication token.
            KSeFApplication.getInstance().setSessionToken(null);

            sendMessage(MainConstants.messageProgress, getString(R.string.ksef_api_session_connecting));

            HttpKSeFClient.postChallenge(MainUtils.getNIP(), new HttpClient.OnHTTPRespond() {

                @Override
                public void onSuccess(int respondCode, String respondBody) {

                    try {
                        // Malformed JSON throws here and is caught below, and its exception text
                        // is added to the error message.
                        APIChallenge apiChallenge = KSeFApplication.getMoshi().adapter(APIChallenge.class).fromJson(respondBody);
                        // A null challenge aborts with messageException and nothing is signed.
                        if (apiChallenge != null) {
                            requestAuthorization(apiChallenge.challenge());

                        } else {
                            sendMessage(MainConstants.messageException, getString(R.string.ksef_api_session_connection_error));
                        }

                    } catch (Exception e) {
                        sendMessage(MainConstants.messageException, getString(R.string.ksef_api_session_connection_error) + ": " + AppUtils.getExceptionMessage(e));
                    }

                }

                @Override
                public void onError(int respondCode, String message) {
                    // Code 0 means the request failed before any response arrived.
                    sendMessage(MainConstants.messageException, getString(R.string.ksef_api_session_connection_error) + " (" + respondCode + "): " + message);
                }
            });
        }

    }
}
