/*
 * Displays an invoice's HTML in a WebView and can save that HTML to a file named after the KSeF
 * number. The number and the HTML both arrive as intent extras. When either is missing or empty,
 * or the WebView setup throws, the activity finishes at once with RESULT_OK. The html field is
 * kept so the save menu action can later write the same content that was displayed.
 */
package pl.com.rennemex.android.mobile.ksef;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import pl.com.rennemex.android.ViewUtils;
import pl.com.rennemex.android.mobile.ksef.databinding.InvoicePreviewBinding;
import pl.com.rennemex.android.mobile.library.AppTracer;
import pl.com.rennemex.android.mobile.library.AppUtils;
import pl.com.rennemex.android.mobile.library.BaseAppCompatActivity;

public class InvoiceWebviewActivity extends BaseAppCompatActivity {
    private static final String TAG = "InvoiceWebviewActivity";
    private String html;

    private void onMyBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null intent yields null extras, which the check below treats like empty ones.
        final String ksefNumber = getIntent() == null ? null : getIntent().getStringExtra("ksefNumber");
        html = getIntent() == null ? null : getIntent().getStringExtra("html");
        if (ksefNumber != null && !ksefNumber.isEmpty() && html != null && !html.isEmpty()) {
            setTitle(ksefNumber);
            // The file lives in the app-specific external files directory. For a number X the file
            // is X.html, so saving the same invoice again targets the same file.
            File htmlFile = new File(getExternalFilesDir(null), ksefNumber + ".html");
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    onMyBackPressed();
                }
            });
            addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    getMenuInflater().inflate(R.menu.invoice_menu, menu);
                }

                @Override
                public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.save_html) {
                        // The stream opens with append set to false, replacing any earlier copy,
                        // writes UTF-8 and is closed by try-with-resources. A failure is only
                        // logged and returns false, so the user sees no message.
                        try (BufferedWriter htmlFileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlFile, false), StandardCharsets.UTF_8))) {
                            htmlFileWriter.write(html);
                        } catch (Exception ex) {
                            AppTracer.logDebug(TAG, AppUtils.getExceptionMessage(ex));
                            return false;
                        }
                        return true;
                    }
                    return false;
                }
            });
            InvoicePreviewBinding binding = InvoicePreviewBinding.inflate(getLayoutInflater());
            ViewUtils.applyEdgeToEdgeToView(binding.getRoot());
            setContentView(binding.getRoot());
            try {
                // Script and DOM storage stay off. Pinch zoom works while the on-screen zoom
                // buttons are hidden, and overview mode with a wide viewport scales the page to
                // fit the screen width.
                WebSettings webSettings = binding.webView.getSettings();
                webSettings.setDomStorageEnabled(false);
                webSettings.setJavaScriptEnabled(false);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                // The progress indicator appears when loading starts and disappears when it
                // finishes.
                binding.webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        binding.progressIndicator.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        binding.progressIndicator.setVisibility(View.GONE);
                    }

                });
                binding.webView.getSettings().setJavaScriptEnabled(false);
                // With a null base URL the string itself is loaded, declared as HTML in UTF-8.
                binding.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            } catch (Exception ex) {
                // Any setup failure shows a toast, is logged and closes the screen through the
                // same path as back.
                Toast.makeText(this, AppUtils.getExceptionMessage(ex), Toast.LENGTH_SHORT).show();
                AppTracer.logDebug(TAG, AppUtils.getExceptionMessage(ex));
                onMyBackPressed();
            }
        } else
            onMyBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

}
