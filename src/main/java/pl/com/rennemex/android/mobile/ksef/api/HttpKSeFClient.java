/*
 * Builds the KSeF API requests and hands each to HttpClient, so every call blocks and answers
 * through OnHTTPRespond. Authentication calls go under "auth/", and invoice calls go directly
 * under the base URL. Challenge and signature carry no token. Token redeem, refresh and invoice
 * calls send "Bearer " plus the token the caller gives. The class constants just rename the
 * MainConstants invoice class ids.
 */
package pl.com.rennemex.android.mobile.ksef.api;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import pl.com.rennemex.android.mobile.ksef.MainConstants;

public final class HttpKSeFClient {

    /**
     * These appear as switch case labels in InvoiceListAdapter, so they and the MainConstants
     * values they copy must stay compile-time constants.
     */
    public static final int INVOICE_CLASS_TYPE_AUTHORIZED = MainConstants.INVOICE_CLASS_AUTHORIZED;
    public static final int INVOICE_CLASS_TYPE_PURCHASE = MainConstants.INVOICE_CLASS_PURCHASE;
    public static final int INVOICE_CLASS_TYPE_SALE = MainConstants.INVOICE_CLASS_SALE;
    public static final int INVOICE_CLASS_TYPE_OTHER = MainConstants.INVOICE_CLASS_OTHER;

    /**
     * The base URL ends with a slash, so the paths below are appended without a leading one. The
     * system property ksef.api.url points it elsewhere, for example at a stand-in on this machine.
     */
    private static String getKSeFURL() {
        // The property is read on every call, so a value set at runtime applies from the next
        // request.
        return System.getProperty("ksef.api.url", "https://api.ksef.mf.gov.pl/v2/");
    }

    public static void postChallenge(final String nip, final HttpClient.OnHTTPRespond respond) {

        String apiContext = "challenge";
        // The NIP is placed into the identifier field as given, with the context type fixed to
        // "on-line".
        String requestBody = String.format("{\n" +
                "  \"contextIdentifier\": {\n" +
                "    \"type\": \"on-line\",\n" +
                "    \"identifier\": \"%s\"\n" +
                "  }\n" +
                "}\n", nip);

        // The URL is the base plus "auth/challenge". The three-argument execute also logs the JSON
        // body.
        Request httpRequest = new Request.Builder()
                .url(getKSeFURL() + "auth/" + apiContext)
                .addHeader("Accept", "application/json")
                .post(RequestBody.create(requestBody, MediaType.get("application/json; charset=utf-8"))).build();

        HttpClient.executeRequest(httpRequest, respond, requestBody);

    }

    public static void postXAdESSignature(final String xml, final HttpClient.OnHTTPRespond respond) {

        String apiContext = "xades-signature";

        // The signed XML goes to "auth/xades-signature" as application/xml and is logged as the
        // request body.
        Request httpRequest = new Request.Builder()
                .url(getKSeFURL() + "auth/" + apiContext)
                .addHeader("Accept", "application/json")
                .post(RequestBody.create(xml, MediaType.get("application/xml; charset=utf-8"))).build();

        HttpClient.executeRequest(httpRequest, respond, xml);

    }

    public static void postTokenRedeem(final String token, final HttpClient.OnHTTPRespond respond) {

        String apiContext = "token/redeem";

        // Sends "{}" as the body. It uses the two-argument execute, so no request body is logged.
        Request httpRequest = new Request.Builder()
                .url(getKSeFURL() + "auth/" + apiContext)
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Accept", "application/json")
                .post(RequestBody.create("{}", MediaType.get("application/json"))).build();

        HttpClient.executeRequest(httpRequest, respond);

    }

    public static void postTokenRefresh(final String token, final HttpClient.OnHTTPRespond respond) {

        String apiContext = "token/refresh";

        // Same shape as redeem, but the path is "auth/token/refresh".
        Request httpRequest = new Request.Builder()
                .url(getKSeFURL() + "auth/" + apiContext)
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Accept", "application/json")
                .post(RequestBody.create("{}", MediaType.get("application/json"))).build();

        HttpClient.executeRequest(httpRequest, respond);

    }

    public static void postInvoiceMetadata(final String token,
                                           final String subjectType,
                                           final String invoiceDateFrom,
                                           final String invoiceDateTo,
                                           final int pageOffset,
                                           final HttpClient.OnHTTPRespond respond) {

        // The page size is fixed at 250 and the offset is appended to the query string, so
        // pageOffset 3 ends the path with "pageSize=250&pageOffset=3".
        String apiContext = "invoices/query/metadata?pageSize=250&pageOffset=";
        // The subject type and both dates are inserted verbatim, and the range is always by issue
        // date.
        String requestBody = String.format("{\n" +
                "  \"subjectType\": \"%s\",\n" +
                "  \"dateRange\": {\n" +
                "    \"dateType\": \"Issue\",\n" +
                "    \"from\": \"%s\",\n" +
                "    \"to\": \"%s\"\n" +
                "  }\n" +
                "}\n", subjectType, invoiceDateFrom, invoiceDateTo);

        Request httpRequest = new Request.Builder()
                .url(getKSeFURL() + apiContext + pageOffset)
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Accept", "application/json")
                .post(RequestBody.create(requestBody, MediaType.get("application/json"))).build();

        HttpClient.executeRequest(httpRequest, respond, requestBody);

    }

    public static void getInvoiceXML(final String token,
                                     final String invoiceKSeFNumber,
                                     final HttpClient.OnHTTPRespond respond) {

        String apiContext = "invoices/ksef/";

        // The KSeF number is appended to the path as given, after "invoices/ksef/".
        Request httpRequest = new Request.Builder()
                .url(getKSeFURL() + apiContext + invoiceKSeFNumber)
                .get()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Accept", "application/json").build();

        HttpClient.executeRequest(httpRequest, respond);

    }


}
