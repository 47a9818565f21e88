/*
 * Fills in missing invoice XML for every stored invoice whose issue date lies in the configured
 * range. run reads those rows in issue-date order through DatabaseSchema.selectByDateRange and
 * turns each into an InvoiceModel. For each row with empty XML it requests the XML by KSeF number
 * and saves a non-empty reply through InvoiceDao.updateXML. The allOnBoard flag is shared between
 * the cursor walk and the request callbacks. A missing or expired token reports messageException
 * instead.
 */
package pl.com.rennemex.android.mobile.ksef.database;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import pl.com.rennemex.android.mobile.ksef.KSeFApplication;
import pl.com.rennemex.android.mobile.ksef.MainConstants;
import pl.com.rennemex.android.mobile.ksef.MainUtils;
import pl.com.rennemex.android.mobile.ksef.R;
import pl.com.rennemex.android.mobile.ksef.api.HttpClient;
import pl.com.rennemex.android.mobile.ksef.api.HttpKSeFClient;
import pl.com.rennemex.android.mobile.ksef.api.TokenSessionRunnable;
import pl.com.rennemex.android.mobile.ksef.api.model.APISessionToken;
import pl.com.rennemex.android.mobile.ksef.model.InvoiceModel;
import pl.com.rennemex.android.mobile.library.AppTracer;

public class DownloadUpdateXMLsRunnable extends TokenSessionRunnable {

    private final String TAG = "DownloadUpdateXMLsRunnable";

    /**
     * Cleared by any failed XML request. That stops the cursor walk and suppresses the final
     * InvoicesXMLsOnboard.
     */
    private boolean allOnBoard;

    public DownloadUpdateXMLsRunnable(Context context, Handler handler) {
        super(handler);
        // Starts true; only onError sets it to false, and nothing sets it back within this object.
        allOnBoard = true;
    }

    @Override
    public void run() {
        super.run();

        // When this setting is off, nothing is downloaded and completion (InvoicesXMLsOnboard) is
        // reported at once.
        if (!MainUtils.isXMLZipped()) {
            sendMessage(MainConstants.InvoicesXMLsOnboard);
            return;
        }

        APISessionToken sessionToken = KSeFApplication.getInstance().getSessionToken();
        if (sessionToken != null && !isSessionTokenExpired()) {
            // The two bounds fill the BETWEEN placeholders in order, lower then upper; with the
            // from date later than the to date the query returns no rows and completion is still
            // reported.
            String[] whereArgs = new String[]{MainUtils.getInvoiceDateFrom(), MainUtils.getInvoiceDateTo()};
            String token = sessionToken.accessToken().token();

            // try-with-resources closes the cursor even if populating a model or a request throws.
            try (Cursor cursor = Database.getReadable().rawQuery(DatabaseSchema.selectByDateRange, whereArgs)) {
                if (cursor.moveToFirst()) {
                    do {
                        InvoiceModel invoice = new InvoiceModel();
                        invoice.populateFromCursor(cursor);

                        String xml = invoice.getXml();
                        // Rows that already hold XML are skipped, so a rerun only requests the
                        // ones still missing.
                        if (xml.isEmpty()) {
                            String ksefNumber = invoice.getKsefNumber();
                            sendMessage(MainConstants.messageProgress, getString(R.string.ksef_api_session_download_xml) + ": " + ksefNumber);
                            HttpKSeFClient.getInvoiceXML(token, ksefNumber, new HttpClient.OnHTTPRespond() {

                                @Override
                                public void onSuccess(int code, String response) {
                                    // An empty or null reply leaves the row untouched and is not
                                    // counted as a failure, so the row will be requested again on
                                    // a later run.
                                    if (response != null && !response.isEmpty()) {
                                        InvoiceDao.updateXML(Database.getWritable(), response, ksefNumber);
                                    }
                                }

                                @Override
                                public void onError(int code, String message) {
                                    AppTracer.logDebug(TAG, "(" + code + ")" + message);
                                    sendMessage(MainConstants.messageException, getString(R.string.ksef_api_session_download_xml_exception) + " (" + code + "): " + message);
                                    allOnBoard = false;
                                }
                            });
                        }
                    } while (allOnBoard && cursor.moveToNext());
                }
            }

            // InvoicesXMLsOnboard is sent only if no request reported an error.
            if (allOnBoard) {
                sendMessage(MainConstants.InvoicesXMLsOnboard);
            }
        } else {
            sendMessage(MainConstants.messageException, getString(R.string.ksef_api_session_expired));
        }
    }
}
