/*
 * Acts as the dashboard, but first makes sure setup is complete. Without KSeF readiness it clears
 * stored credentials and opens KSeF setup; without a booking-office email it opens that setup.
 * Each setup returns through a launcher that either recreates this activity or finishes it. Once
 * both are present, it shows buttons to the other screens and starts a background subscription
 * check. The check reports back as messages to the main-thread handler, which updates the expiry
 * label or shows a dialog; the dialog closes the activity on blocking problems.
 */
package pl.com.rennemex.android.mobile.ksef;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import pl.com.rennemex.android.ViewUtils;
import pl.com.rennemex.android.mobile.ksef.api.HttpClient;
import pl.com.rennemex.android.mobile.ksef.api.HttpForumsoftClient;
import pl.com.rennemex.android.mobile.ksef.auth.AuthManager;
import pl.com.rennemex.android.mobile.ksef.databinding.DashboardBinding;
import pl.com.rennemex.android.mobile.ksef.databinding.DialogMessageBinding;
import pl.com.rennemex.android.mobile.library.AppTracer;
import pl.com.rennemex.android.mobile.library.AppUtils;
import pl.com.rennemex.android.mobile.library.BaseAppCompatActivity;
import pl.com.rennemex.android.mobile.library.ForumsoftSubscription;
import pl.com.rennemex.android.mobile.library.MyBaseRunnable;

public class MainActivity extends BaseAppCompatActivity {
    private final String TAG = "MainActivity";
    /**
     * All launchers are field initializers, registered before the activity starts as the Activity
     * Result API requires. This launcher and setupProgramLauncher ignore the result.
     */
    private final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
    });
    /**
     * Whatever the setup screen returns, readiness is checked again. If ready, recreate runs
     * onCreate anew so the next missing step or the dashboard appears; otherwise the activity
     * finishes.
     */
    private final ActivityResultLauncher<Intent> setupKSeFLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
        if (AuthManager.isKSeFReady()) {
            this.recreate();
        } else {
            this.finish();
        }
    });
    /**
     * The booking office follows the same pattern: a non-empty email address after return
     * recreates the activity, and a missing one finishes it.
     */
    private final ActivityResultLauncher<Intent> setupBookingOfficeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
        if (MainUtils.getEmailAddress() != null && !MainUtils.getEmailAddress().isEmpty()) {
            this.recreate();
        } else {
            this.finish();
        }
    });
    private final ActivityResultLauncher<Intent> setupProgramLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
    });
    /**
     * The handler runs on the main looper so background work can update views. Non-String payloads
     * become an empty string, which showDialog ignores.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            String string = msg.obj instanceof String ? (String) msg.obj : "";
            switch (msg.what) {
                case MainConstants.certificateVerified -> {
                    if (msg.obj instanceof LocalDate) {
                        LocalDate date = (LocalDate) msg.obj;
                        // Days until expiry: validity ending today gives 0 and tomorrow gives 1,
                        // and each of these shows its own fixed string. Values 2 to 7 fill the
                        // soon message with the count, for example 5. Larger values hide the
                        // label. Dates before today never arrive here, because
                        // validateCertification reports them as an issue.
                        int days = (int) LocalDate.now().until(date, ChronoUnit.DAYS);
                        switch (days) {
                            case 0 -> binding.certificateMaturity.setText(getString(R.string.certificate_expire_tomorrow));
                            case 1 -> binding.certificateMaturity.setText(getString(R.string.certificate_expire_after_tomorrow));
                            case 2, 3, 4, 5, 6, 7 -> binding.certificateMaturity.setText(String.format(getString(R.string.certificate_expire_soon), days));
                            default -> binding.certificateMaturity.setVisibility(View.GONE);
                        }
                    }
                }
                // Informational text only closes the dialog. Progress and certificate issues
                // finish the activity when their dialog is closed.
                case MainConstants.certificateMessage -> showDialog(false, string);
                case MainConstants.messageProgress, MainConstants.certificateIssue -> showDialog(true, string);
                default -> super.handleMessage(msg);
            }
        }
    };
    private DashboardBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the NIP and the stored private key password data means a new KSeF setup starts
        // without the old credentials.
        if (!AuthManager.isKSeFReady()) {
            MainUtils.setNIP(null);
            MainUtils.setPrivateKeyPassword(null);
            MainUtils.setPrivateKeyPasswordDate(null);
            MainUtils.setRememberPrivateKeyPassword(false);
            setupKSeFLauncher.launch(new Intent(this, SetupKSeFActivity.class));
        } else if (MainUtils.getEmailAddress() == null || MainUtils.getEmailAddress().isEmpty()) {
            setupBookingOfficeLauncher.launch(new Intent(this, SetupBookingOfficeActivity.class));
        } else {
            // binding is set only on this path. The handler's view update therefore relies on
            // certificateVerified coming from validateCertification, which is started only here.
            binding = DashboardBinding.inflate(getLayoutInflater());
            ViewUtils.applyEdgeToEdgeToView(binding.getRoot());
            binding.actionInfo.setOnClickListener(
                    v -> activityLauncher.launch(new Intent(this, InfoActivity.class)));
            binding.actionInvoicesOffice.setOnClickListener(
                    v -> activityLauncher.launch(new Intent(this, InvoiceListActivity.class)));
            binding.actionSettingsKsef.setOnClickListener(
                    v -> setupKSeFLauncher.launch(new Intent(this, SetupKSeFActivity.class)));
            binding.actionSettingsBookingOffice.setOnClickListener(
                    v -> setupBookingOfficeLauncher.launch(new Intent(this, SetupBookingOfficeActivity.class)));
            binding.actionSettingsParams.setOnClickListener(
                    v -> setupProgramLauncher.launch(new Intent(this, SetupProgramActivity.class)));
            setContentView(binding.getRoot());
            // The shared status labels are replaced with localized texts once the dashboard is
            // built.
            MainConstants.ACCEPTED_STRING = getString(R.string.invoice_accepted_title);
            MainConstants.REJECTED_STRING = getString(R.string.invoice_rejected_title);
            validateCertification();
        }
    }

    /**
     * A null or empty message shows nothing, so a subscription without a message produces no
     * dialog. The dialog cannot be cancelled, and its single button either finishes the activity
     * or just dismisses the dialog.
     */
    private void showDialog(boolean withClose, String message) {
        if (message != null && !message.isEmpty()) {
            DialogMessageBinding dialogMessageBinding = DialogMessageBinding.inflate(getLayoutInflater());
            dialogMessageBinding.dialogMessage.setText(message);
            dialog = new AlertDialog.Builder(this, R.style.AppDialogTheme)
                    .setTitle(getString(R.string.title_info))
                    .setIcon(R.drawable.outline_security_24)
                    .setCancelable(false)
                    .setView(dialogMessageBinding.getRoot())
                    .setNeutralButton(pl.com.rennemex.android.mobile.library.R.string.app_close, (dialogInterface, which) -> {
                        if (withClose) {
                            finish();
                        } else {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }
    }

    private void validateCertification() {
        // The label shows a validating text until the handler replaces it or hides it.
        binding.certificateMaturity.setVisibility(View.VISIBLE);
        binding.certificateMaturity.setText(getString(R.string.certificate_validation));
        // The network call runs on the executor, off the main thread. Its outcome is passed on
        // with sendMessage using the codes that handleMessage switches on.
        getExecutor().execute(new MyBaseRunnable(handler) {
            @Override
            public void run() {
                super.run();
                HttpForumsoftClient.postVerification(new HttpClient.OnHTTPRespond() {
                    @Override
                    public void onSuccess(int responseCode, String response) {
                        try {
                            ForumsoftSubscription subscription = KSeFApplication.getMoshi().adapter(ForumsoftSubscription.class).fromJson(response);
                            // Decisions are made in this order. A missing response or missing
                            // validUntil is an error. An inactive subscription is blocked, with
                            // its message wrapped in line breaks when present. An active one whose
                            // date is before today is expired. Otherwise the date is stored and
                            // shown as remaining days, and its message is offered as a dialog.
                            if (subscription != null && subscription.validUntil() != null) {
                                if (!subscription.isActive()) {
                                    String detailMessage = subscription.message() == null || subscription.message().isEmpty() ? "" : subscription.message();
                                    detailMessage = !detailMessage.isEmpty() ? System.lineSeparator() + detailMessage + System.lineSeparator() : detailMessage;
                                    String blocked = String.format(getString(R.string.certificate_blocked), detailMessage);
                                    sendMessage(MainConstants.certificateIssue, blocked);
                                } else if (subscription.validUntil().isBefore(LocalDate.now())) {
                                    String expired = String.format(getString(R.string.certificate_expired), subscription.validUntil());
                                    sendMessage(MainConstants.certificateIssue, expired);
                                } else {
                                    // InfoActivity reads MainUtils.getExpirationDate for its
                                    // licence maturity line.
                                    MainUtils.setExpirationDate(subscription.validUntil().toString());
                                    sendMessage(MainConstants.certificateVerified, subscription.validUntil());
                                    sendMessage(MainConstants.certificateMessage, subscription.message());
                                }
                            } else {
                                String exception = getString(R.string.certificate_exception);
                                sendMessage(MainConstants.certificateIssue, exception);
                            }
                        } catch (Exception ex) {
                            // A parse failure is logged and reported like an unusable response, so
                            // the issue dialog closes the activity.
                            AppTracer.logDebug(TAG, AppUtils.getExceptionMessage(ex));
                            String exception = getString(R.string.certificate_exception);
                            sendMessage(MainConstants.certificateIssue, exception);
                        }
                    }

                    @Override
                    public void onError(int responseCode, String errorResponse) {
                        // HTTP errors are logged with their code and handled like an unusable
                        // response.
                        AppTracer.logDebug(TAG, "(" + responseCode + "): " + errorResponse);
                        String exception = getString(R.string.certificate_exception);
                        sendMessage(MainConstants.certificateIssue, exception);
                    }
                });
            }
        });
    }
}
