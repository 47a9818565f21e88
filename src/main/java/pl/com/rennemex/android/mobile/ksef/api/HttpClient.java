/*
 * Runs a prepared OkHttp request on the shared application client and turns the outcome into one
 * of two callbacks, both invoked on the calling thread before the method returns. Requests and
 * responses are logged through AppTracer.
 */
package pl.com.rennemex.android.mobile.ksef.api;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import pl.com.rennemex.android.mobile.ksef.KSeFApplication;
import pl.com.rennemex.android.mobile.library.AppTracer;
import pl.com.rennemex.android.mobile.library.AppUtils;

public class HttpClient {

    private static final String TAG = HttpClient.class.getSimpleName();

    public interface OnHTTPRespond {

        void onSuccess(int respondCode, final String respondBody);

        void onError(int errorCode, final String message);

    }

    public static void executeRequest(@NonNull final Request httpRequest, final OnHTTPRespond respond) {

        AppTracer.logHTTP(TAG, "Request: " + httpRequest.toString());

        // execute() blocks until the response arrives. Try-with-resources closes the response
        // after the callback, so the body is read into a string first.
        try (Response response = KSeFApplication.getHttpClient().newCall(httpRequest).execute()) {

            String responseBody = response.body().string();
            AppTracer.logHTTP(TAG, "Response: " + response.code() + (responseBody.isEmpty() ? "" : System.lineSeparator() + "Body: " + responseBody));

            // Any non-2xx code goes to onError together with the server's body.
            if (response.isSuccessful()) {
                respond.onSuccess(response.code(), responseBody);

            } else {
                respond.onError(response.code(), responseBody);
            }

        } catch (IOException e) {
            // An IO failure has no HTTP code, so 0 is reported in its place.
            respond.onError(0, AppUtils.getExceptionMessage(e));
        }
    }

    /**
     * Logs the request body, which the Request object does not show, and then runs the same path.
     */
    public static void executeRequest(@NonNull final Request httpRequest, final OnHTTPRespond respond, final String requestBody) {
        AppTracer.logHTTP(TAG, "HTTP request body." + System.lineSeparator() + requestBody);
        executeRequest(httpRequest, respond);
    }

}
