/*
 * Extends the authorization runnable with the session step. run first performs the parent's login,
 * which blocks and may store a fresh authentication token. It then redeems that token for a
 * session token when none is held or it is past its date. A failed redeem clears both tokens, so
 * the next run starts again from the challenge.
 */
package pl.com.rennemex.android.mobile.ksef.api;

import android.os.Handler;

import java.time.LocalDate;

import pl.com.rennemex.android.mobile.ksef.KSeFApplication;
import pl.com.rennemex.android.mobile.ksef.MainConstants;
import pl.com.rennemex.android.mobile.ksef.MainUtils;
import pl.com.rennemex.android.mobile.ksef.R;
import pl.com.rennemex.android.mobile.ksef.api.model.APIAuthenticationToken;
import pl.com.rennemex.android.mobile.ksef.api.model.APISessionToken;
import pl.com.rennemex.android.mobile.library.AppUtils;

public class TokenSessionRunnable extends AuthorizationRunnable {

    public TokenSessionRunnable(Handler handler) {
        super(handler);
    }

    /**
     * Uses the same whole-day rule as the authentication token. A missing session token counts as
     * expired.
     */
    public boolean isSessionTokenExpired() {
        APISessionToken apiSessionToken = KSeFApplication.getInstance().getSessionToken();
        if (apiSessionToken == null) {
            return true;
        }

        LocalDate validUntil = MainUtils.convertToLocalDate(apiSessionToken.accessToken().validUntil());
        return isExpired(validUntil);
    }

    @Override
    public void run() {
        // This must run first, because it can replace the authentication token and clear the
        // session token checked below.
        super.run();

        if (isSessionTokenExpired()) {
            KSeFApplication.getInstance().setSessionToken(null);

            sendMessage(MainConstants.messageProgress, getString(R.string.ksef_api_session_connecting));

            APIAuthenticationToken apiAuthenticationToken = KSeFApplication.getInstance().getAuthToken();
            // With no authentication token at this point, no redeem is sent and no further message
            // comes from here.
            if (apiAuthenticationToken != null) {
                HttpKSeFClient.postTokenRedeem(apiAuthenticationToken.authenticationToken().token(), new HttpClient.OnHTTPRespond() {

                    @Override
                    public void onSuccess(int respondCode, String respondBody) {
                        // A response that fails to parse sends messageException but keeps the
                        // authentication token.
                        try {
                            APISessionToken apiSessionToken = KSeFApplication.getMoshi().adapter(APISessionToken.class).fromJson(respondBody);

                            KSeFApplication.getInstance().setSessionToken(apiSessionToken);

                        } catch (Exception e) {
                            sendMessage(MainConstants.messageException, getString(R.string.ksef_api_session_connection_error) + ": " + AppUtils.getExceptionMessage(e));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Clearing the authentication token makes the next run's parent step treat
                        // it as expired and log in again.
                        KSeFApplication.getInstance().setAuthToken(null);
                        KSeFApplication.getInstance().setSessionToken(null);
                        sendMessage(MainConstants.messageException, getString(R.string.ksef_api_session_connection_error) + " (" + errorCode + "): " + message);
                    }
                });
            }
        }
    }

}
