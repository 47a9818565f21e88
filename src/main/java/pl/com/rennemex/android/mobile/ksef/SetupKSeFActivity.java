/*
 * Lets the user set up KSeF sign-in by picking a certificate file and a private key file, entering
 * a ten-character NIP and the key's password, and saving them. The two document pickers record the
 * chosen Uris and mark the matching changed flag. The save menu action validates the NIP and
 * password, stores the files through AuthManager, then stores the password settings and NIP.
 * Invoices are wiped only when a file or the NIP changed. The activity always finishes with
 * RESULT_OK, whether the user saved or went back.
 */
package pl.com.rennemex.android.mobile.ksef;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

import java.time.LocalDate;
import java.util.Optional;

import pl.com.rennemex.android.Android;
import pl.com.rennemex.android.ViewUtils;
import pl.com.rennemex.android.mobile.ksef.auth.AuthManager;
import pl.com.rennemex.android.mobile.ksef.database.Database;
import pl.com.rennemex.android.mobile.ksef.database.InvoiceDao;
import pl.com.rennemex.android.mobile.ksef.databinding.SetupKsefBinding;
import pl.com.rennemex.android.mobile.library.AppUtils;
import pl.com.rennemex.android.mobile.library.BaseAppCompatActivity;

public class SetupKSeFActivity extends BaseAppCompatActivity {
    private SetupKsefBinding binding;
    /**
     * Set only when a certificate is picked in this session, so opening and saving without a new
     * file does not wipe invoices.
     */
    private boolean ksefCertChanged = false;
    private boolean privateKeyChanged = false;
    /**
     * Stays null until the user picks a file here; saveKSeF passes it to AuthManager as it is.
     */
    private Uri ksefCertUri;
    private Uri privateKeyUri;
    /**
     * Registered as a field initializer so the launcher exists before the activity is started,
     * which the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> certificateFileLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled picker or empty result leaves the previous Uri, status text and
                // changed flag untouched.
                if (result.getResultCode() == Activity.RESULT_OK &&
                        result.getData() != null) {
                    ksefCertUri = result.getData().getData();
                    // Shows only the last path segment of the document Uri, which is enough to
                    // tell the user which file was chosen.
                    String text = getString(pl.com.rennemex.android.mobile.library.R.string.app_selected) + ": " + ksefCertUri.getLastPathSegment();
                    binding.certificateStatus.setText(text);
                    ksefCertChanged = true;
                }
            }
    );
    private final ActivityResultLauncher<Intent> privateKeyFileLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK &&
                        result.getData() != null) {
                    privateKeyUri = result.getData().getData();
                    String text = getString(pl.com.rennemex.android.mobile.library.R.string.app_selected) + ": " + privateKeyUri.getLastPathSegment();
                    binding.privateKeyStatus.setText(text);
                    privateKeyChanged = true;
                }
            }
    );

    /**
     * Back, toolbar home and a successful save all end here, so the caller gets RESULT_OK even
     * when nothing was saved.
     */
    private void onMyBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        // The provider is added before binding exists, but saveKSeF can only run from a menu tap,
        // by which time onCreate has assigned binding.
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                getMenuInflater().inflate(R.menu.setting_ksef_menu, menu);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.settings_ksef_save) {
                    saveKSeF();
                    return true;
                }
                return false;
            }
        });

        binding = SetupKsefBinding.inflate(getLayoutInflater());
        ViewUtils.applyEdgeToEdgeToView(binding.getRoot());

        // Status lines start as "registered" when AuthManager already holds the file; a later pick
        // overwrites this text.
        if (AuthManager.isCertificateRegistered()) {
            binding.certificateStatus.setText(getString(R.string.ksef_registered));
        }

        if (AuthManager.isPrivateKeyRegistered()) {
            binding.privateKeyStatus.setText(getString(R.string.ksef_registered));
        }

        setContentView(binding.getRoot());

        binding.password.privateKey.setText(MainUtils.getPrivateKeyPassword());
        // Focusing the field clears any error left by saveKSeF, which clears focus on error so
        // that the next tap triggers this.
        binding.password.privateKey.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                binding.password.privateKeyLayout.setError(null);
            }
        });

        binding.ksefNip.setText(MainUtils.getNIP());
        binding.ksefNip.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                binding.ksefNipLayout.setError(null);
            }
        });

        binding.buttonCertificate.setOnClickListener(v -> certificateFileLauncher.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*")));

        binding.buttonPrivateKey.setOnClickListener(v -> privateKeyFileLauncher.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*")));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order (NIP, then password, then file save); the first failure shows its
     * message and returns before any setting is written.
     */
    private void saveKSeF() {
        binding.ksefNipLayout.setError(null);
        String ksefNIP = AppUtils.getText(binding.ksefNip.getText());
        // Only the length is checked, so "123456789" (9 characters) fails while any 10 characters,
        // digits or not, pass.
        if (ksefNIP.length() != 10) {
            binding.ksefNipLayout.setError(getString(R.string.ksef_nip_error));
            binding.ksefNip.clearFocus();
            Android.hideSoftKeyboard(binding.ksefNip);
            return;
        }

        binding.password.privateKeyLayout.setError(null);
        String password = AppUtils.getText(binding.password.privateKey.getText());
        if (password.isEmpty()) {
            binding.password.privateKeyLayout.setError(getString(R.string.ksef_private_key_no_password));
            binding.password.privateKey.clearFocus();
            Android.hideSoftKeyboard(binding.password.privateKey);
            return;
        }

        // An empty Optional means success; when it holds a message, nothing below runs, so the
        // password, NIP and invoices stay as they were.
        Optional<String> err = AuthManager.saveAuthFiles(ksefCertUri, privateKeyUri);
        if (err.isPresent()) {
            Toast.makeText(this, err.get(), Toast.LENGTH_SHORT).show();
            return;
        }
        MainUtils.setPrivateKeyPassword(password);
        if (binding.password.rememberPassword.isChecked()) {
            MainUtils.setRememberPrivateKeyPassword(true);
            MainUtils.setPrivateKeyPasswordDate(null);
        } else {
            MainUtils.setRememberPrivateKeyPassword(false);
            MainUtils.setPrivateKeyPasswordDate(LocalDate.now());
        }
        // Must be computed before setNIP overwrites the stored value; for example, stored null
        // gives true, and stored "1234567890" with the same input gives false.
        boolean nipChanged = (MainUtils.getNIP() == null) || !MainUtils.getNIP().equalsIgnoreCase(ksefNIP);
        MainUtils.setNIP(ksefNIP);
        // Invoices fetched under the old certificate, key or NIP are dropped so the list is not
        // mixed across identities.
        if (ksefCertChanged || privateKeyChanged || nipChanged) {
            InvoiceDao.deleteAll(Database.getWritable());
        }

        onMyBackPressed();
    }
}
