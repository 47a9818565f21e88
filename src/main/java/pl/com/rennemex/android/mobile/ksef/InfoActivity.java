/*
 * Shows an info screen with the app version, private UUID, NIP and licence expiry as styled text,
 * and lets the user email support from a menu item. onCreate wires the back handling, the menu and
 * the view. getAppInfo supplies the displayed text, while sendContactLetter rebuilds similar lines
 * for the mail body. System back and the toolbar home button both go through onMyBackPressed, so
 * the caller receives RESULT_OK either way.
 */
package pl.com.rennemex.android.mobile.ksef;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.MenuProvider;

import pl.com.rennemex.android.ViewUtils;
import pl.com.rennemex.android.mobile.ksef.databinding.InfoBinding;
import pl.com.rennemex.android.mobile.library.AppUtils;
import pl.com.rennemex.android.mobile.library.BaseAppCompatActivity;

public class InfoActivity extends BaseAppCompatActivity {
    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. Whatever the mail app returns is ignored.
     */
    private final ActivityResultLauncher<Intent> intentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
    });

    /**
     * Sets RESULT_OK before finish so the launching activity's result callback sees success
     * however the screen was closed.
     */
    private void onMyBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    private String getLicenceTitle() {
        return getString(pl.com.rennemex.android.mobile.library.R.string.app_check_licence_full);
    }

    /**
     * Builds label and value lines where each value is bold and the licence title is italic.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps a style from spreading onto text appended after it, such as
     * the following line separator.
     */
    private Spannable getAppInfo() {
        String appVersion = "1.0";
        // Any failure to read the installed version is swallowed, and the fallback version stays
        // on screen.
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception skip) {
        }
        // A missing NIP is shown as an empty value rather than handing null to the builder.
        String nip = MainUtils.getNIP() == null ? "" : MainUtils.getNIP();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        return builder
                .append(getString(pl.com.rennemex.android.mobile.library.R.string.app_version)).append(" ")
                .append(appVersion, new StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append(System.lineSeparator())
                .append(getString(pl.com.rennemex.android.mobile.library.R.string.app_uuid_private_label)).append(" ")
                .append(MainUtils.getAppUUID(), new StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append(System.lineSeparator())
                .append(getString(pl.com.rennemex.android.mobile.library.R.string.app_nip_label)).append(": ")
                .append(nip, new StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append(System.lineSeparator())
                .append(getLicenceTitle(), new StyleSpan(Typeface.ITALIC), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append(System.lineSeparator())
                .append(getString(pl.com.rennemex.android.mobile.library.R.string.app_check_licence_maturity)).append(" ")
                .append(MainUtils.getExpirationDate(), new StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append(System.lineSeparator())
                ;
    }

    /**
     * Collects version, UUID and NIP as the mail body, followed by a blank line and a prompt. It
     * then hands the body to a mail app, with the support address as recipient and the app name as
     * subject.
     */
    private void sendContactLetter() {
        String appVersion = "1.0";
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception skip) {
        }
        String nip = MainUtils.getNIP() == null ? "" : MainUtils.getNIP();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // toString drops the bold spans, so the mail carries plain text. Here every label is
        // followed by ": ", where the screen text puts only a space after the version and UUID
        // labels.
        String userMessage = builder
                .append(getString(pl.com.rennemex.android.mobile.library.R.string.app_version)).append(": ")
                .append(appVersion, new StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append(System.lineSeparator())
                .append(getString(pl.com.rennemex.android.mobile.library.R.string.app_uuid_private_label)).append(": ")
                .append(MainUtils.getAppUUID(), new StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append(System.lineSeparator())
                .append(getString(pl.com.rennemex.android.mobile.library.R.string.app_nip_label)).append(": ")
                .append(nip, new StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append(System.lineSeparator())
                .append(System.lineSeparator())
                .append(getString(R.string.contact_letter_prompt)).toString()
                ;
        // ACTION_SENDTO with a bare "mailto:" limits the handlers to mail apps. EXTRA_EMAIL must
        // be a String array, even for one recipient. Without a mail app a toast tells why.
        try {
            intentLauncher.launch(new Intent(Intent.ACTION_SENDTO)
                    .setData(Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{getString(pl.com.rennemex.android.mobile.library.R.string.app_contact_email)})
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                    .putExtra(Intent.EXTRA_TEXT, userMessage));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, AppUtils.getExceptionMessage(e), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This callback is always enabled and routes system back through onMyBackPressed, so the
        // result is set before the activity closes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });
        // The menu provider follows this activity's lifecycle. Only the send item is handled;
        // returning false leaves any other item unconsumed.
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                getMenuInflater().inflate(R.menu.info_menu, menu);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.list_send) {
                    sendContactLetter();
                    return true;
                }
                return false;
            }

        });
        // Edge-to-edge insets are applied to the root before it becomes the content view.
        // BufferType.SPANNABLE keeps the bold and italic spans from getAppInfo.
        InfoBinding binding = InfoBinding.inflate(getLayoutInflater());
        ViewUtils.applyEdgeToEdgeToView(binding.getRoot());
        binding.appInfo.setText(getAppInfo(), TextView.BufferType.SPANNABLE);
        setContentView(binding.getRoot());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow ends the screen the same way as system back.
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
