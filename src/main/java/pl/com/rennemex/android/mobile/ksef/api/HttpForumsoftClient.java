/*
 * Builds a JSON POST for the licence server's subscription verification endpoint and hands it to
 * HttpClient, which reports the outcome through the caller's OnHTTPRespond. The endpoint path is
 * appended directly to the base URL, so any base set through the system property must end with a
 * slash.
 */
package pl.com.rennemex.android.mobile.ksef.api;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import pl.com.rennemex.android.mobile.ksef.MainUtils;
import pl.com.rennemex.android.mobile.library.ForumsoftSubscription;

/**
 * Asks the licence server for this installation's subscription and runs the request synchronously
 * through HttpClient.
 */
public final class HttpForumsoftClient {

    /**
     * The system property licence.api.url points the check elsewhere, for example at a stand-in on
     * this machine.
     */
    private static String getForumsoftURL() {
        return System.getProperty("licence.api.url", "https://licence.example/api/");
    }

    /**
     * Posts the installation UUID, the NIP and the requesting app; the answer is a
     * ForumsoftSubscription as JSON.
     */
    public static void postVerification(final HttpClient.OnHTTPRespond respond) {

        String apiContext = "subscription/verification";
        String nip = MainUtils.getNIP();
        // A missing NIP is written as a bare JSON null rather than a quoted string. For example,
        // NIP 1234567890 gives "nip": "1234567890". The %d placeholder requires APK_KSEF to be an
        // integral value.
        String requestBody = String.format("{\n" +
                "  \"uuid\": \"%s\",\n" +
                "  \"nip\": %s,\n" +
                "  \"requester\": %d\n" +
                "}\n", MainUtils.getAppUUID(), nip == null ? "null" : "\"" + nip + "\"", ForumsoftSubscription.APK_KSEF);

        Request httpRequest = new Request.Builder()
                .url(getForumsoftURL() + apiContext)
                .addHeader("Accept", "application/json")
                .post(RequestBody.create(requestBody, MediaType.get("application/json; charset=utf-8"))).build();

        // The same body text goes to HttpClient alongside the request that already carries it.
        HttpClient.executeRequest(httpRequest, respond, requestBody);

    }

}
