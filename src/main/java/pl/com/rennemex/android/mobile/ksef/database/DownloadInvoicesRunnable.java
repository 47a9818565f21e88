/*
 * Downloads invoice metadata from the KSeF API for each invoice class over the configured
 * issue-date range and stores new invoices in the local database. run maps each class to its API
 * subject string and starts getMetadata. getMetadata requests one page, appends its invoices to a
 * list shared across the pages of that class, and calls itself with the next page offset while the
 * header reports more. The collected list is written through InvoiceDao.insertRecords, tagged with
 * the class, only when paging ends or on HTTP 429. Progress, warnings and errors go to the handler
 * as messages.
 */
package pl.com.rennemex.android.mobile.ksef.database;

import android.os.Handler;

import com.squareup.moshi.JsonAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.mobile.ksef.KSeFApplication;
import pl.com.rennemex.android.mobile.ksef.MainConstants;
import pl.com.rennemex.android.mobile.ksef.MainUtils;
import pl.com.rennemex.android.mobile.ksef.R;
import pl.com.rennemex.android.mobile.ksef.api.HttpClient;
import pl.com.rennemex.android.mobile.ksef.api.HttpKSeFClient;
import pl.com.rennemex.android.mobile.ksef.api.TokenSessionRunnable;
import pl.com.rennemex.android.mobile.ksef.api.model.APIMetadata;
import pl.com.rennemex.android.mobile.ksef.api.model.APIMetadataHeader;
import pl.com.rennemex.android.mobile.ksef.api.model.APISessionToken;

public class DownloadInvoicesRunnable extends TokenSessionRunnable {

    private final String TAG = "DownloadInvoicesRunnable";

    /**
     * The range is read once at construction, so every class and every page of one run query the
     * same dates even if the settings change meanwhile.
     */
    private final String dateFrom;
    private final String dateTo;

    public DownloadInvoicesRunnable(Handler handler) {
        super(handler);
        dateFrom = MainUtils.getInvoiceDateFrom();
        dateTo = MainUtils.getInvoiceDateTo();
    }

    @Override
    public void run() {
        super.run();
        APISessionToken sessionToken = KSeFApplication.getInstance().getSessionToken();
        if (sessionToken != null && !isSessionTokenExpired()) {
            for (final int invoiceClass : MainConstants.INVOICE_CLASS_SET) {
                // A class with no subject mapping gets an empty subject, which getMetadata treats
                // as nothing to request.
                String subject = switch (invoiceClass) {
                    case MainConstants.INVOICE_CLASS_SALE -> "Subject1";
                    case MainConstants.INVOICE_CLASS_PURCHASE -> "Subject2";
                    case MainConstants.INVOICE_CLASS_OTHER -> "Subject3";
                    case MainConstants.INVOICE_CLASS_AUTHORIZED -> "SubjectAuthorized";
                    default -> "";
                };
                // Each class starts at page 0 with its own fresh list, so pages of different
                // classes never mix in one insert.
                getMetadata(sessionToken.accessToken().token(), invoiceClass, subject, new ArrayList<>(), 0);
            }
        }
        // DatabaseUpdated is sent even when the token is missing or expired.
        sendMessage(MainConstants.DatabaseUpdated);
    }

    private void getMetadata(String token, int invoiceClass, String subject, List<APIMetadata> metadataList, int pageOffset) {
        if (subject.isEmpty()) {
            return;
        }

        sendMessage(MainConstants.messageProgress, String.format(getString(R.string.metadata_request_progress), subject, pageOffset));
        HttpKSeFClient.postInvoiceMetadata(token, subject, dateFrom, dateTo, pageOffset, new HttpClient.OnHTTPRespond() {

            @Override
            public void onSuccess(int code, String response) {
                try {
                    JsonAdapter<APIMetadataHeader> adapter = KSeFApplication
                            .getMoshi()
                            .adapter(APIMetadataHeader.class);
                    // A null body yields no header, so nothing is stored and no message is sent
                    // for this class.
                    APIMetadataHeader header = response == null ? null : adapter.fromJson(response);

                    if (header != null) {
                        metadataList.addAll(header.invoices());

                        if (header.hasMore()) {
                            // The same list object is passed on. Example: if pages 0 and 1 report
                            // hasMore and page 2 does not, the call for page 2 inserts the
                            // invoices of all three pages in one batch.
                            getMetadata(token, invoiceClass, subject, metadataList, pageOffset + 1);
                            return;
                        }

                        // A truncated result is reported as messageWarning, but what was collected
                        // is still stored.
                        if (header.isTruncated()) {
                            sendMessage(MainConstants.messageWarning, getString(R.string.metadata_request_exception_limit));
                        }

                        InvoiceDao.insertRecords(Database.getWritable(), invoiceClass, metadataList);
                    }

                } catch (Exception exception) {
                    // A parse or store failure reports messageException with the raw response, and
                    // nothing from this class is stored.
                    sendMessage(MainConstants.messageException, String.format(getString(R.string.metadata_request_exception_simple), response));
                }
            }

            @Override
            public void onError(int code, String message) {
                // On 429 the pages already gathered are stored before returning; any other error
                // code drops them.
                if (code == 429) {
                    sendMessage(MainConstants.messageException,
                            String.format(getString(R.string.metadata_request_exception), code, message));
                    try {
                        InvoiceDao.insertRecords(Database.getWritable(), invoiceClass, metadataList);
                    } catch (Exception exception) {
                        sendMessage(MainConstants.messageException, String.format(getString(R.string.metadata_request_exception_simple), exception.getMessage()));
                    }
                    return;
                }
                sendMessage(MainConstants.messageException,
                        String.format(getString(R.string.metadata_request_exception), code, message));
            }
        });
    }
}
