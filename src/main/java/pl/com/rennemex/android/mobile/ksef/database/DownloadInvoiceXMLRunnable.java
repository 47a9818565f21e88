/*
 * Fetches the XML of one invoice, named by its KSeF number, and stores it in the invoices row with
 * that number. run first checks the session token held by the application and sends a progress
 * message. It then asks the HTTP client for the XML. On success the text is written through
 * InvoiceDao.updateXML before InvoiceXMLReady carries the number and XML to the handler; on
 * failure messageException carries the HTTP code and message.
 */
package pl.com.rennemex.android.mobile.ksef.database;

import android.os.Handler;

import pl.com.rennemex.android.mobile.ksef.KSeFApplication;
import pl.com.rennemex.android.mobile.ksef.MainConstants;
import pl.com.rennemex.android.mobile.ksef.R;
import pl.com.rennemex.android.mobile.ksef.api.HttpClient;
import pl.com.rennemex.android.mobile.ksef.api.HttpKSeFClient;
import pl.com.rennemex.android.mobile.ksef.api.TokenSessionRunnable;
import pl.com.rennemex.android.mobile.ksef.api.model.APISessionToken;

public class DownloadInvoiceXMLRunnable extends TokenSessionRunnable {

    private final String ksefNumber;

    public DownloadInvoiceXMLRunnable(String ksefNumber, Handler handler) {
        super(handler);
        this.ksefNumber = ksefNumber;
    }

    @Override
    public void run() {
        super.run();
        APISessionToken sessionToken = KSeFApplication.getInstance().getSessionToken();
        // With no token, or an expired one, no request is sent and only messageException is reported.
        if (sessionToken != null && !isSessionTokenExpired()) {
            // The progress text names the invoice, so the handler can show which download is
            // running.
            sendMessage(MainConstants.messageProgress, getString(R.string.ksef_api_session_download_xml) + ": " + ksefNumber);
            HttpKSeFClient.getInvoiceXML(sessionToken.accessToken().token(), ksefNumber, new HttpClient.OnHTTPRespond() {

                @Override
                public void onSuccess(int code, String response) {
                    // A null body still ends with InvoiceXMLReady, but with no payload, so the
                    // receiver must allow for that.
                    if (response == null) {
                        sendMessage(MainConstants.InvoiceXMLReady);
                        return;
                    }

                    // The update matches on ksef_number only, so if no stored row has that number,
                    // no row changes and the message is still sent.
                    InvoiceDao.updateXML(Database.getWritable(), response, ksefNumber);
                    sendMessage(MainConstants.InvoiceXMLReady, new String[]{ksefNumber, response});
                }

                @Override
                public void onError(int code, String message) {
                    sendMessage(MainConstants.messageException, getString(R.string.ksef_api_session_download_xml_exception) + " (" + code + "): " + message);
                }
            });
        } else {
            sendMessage(MainConstants.messageException, getString(R.string.ksef_api_session_expired));
        }
    }
}
