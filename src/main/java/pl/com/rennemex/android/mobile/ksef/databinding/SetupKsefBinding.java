/*
 * Binds the setup_ksef layout: certificate and private key buttons with their status labels, the
 * NIP input and its layout, and a nested password section. inflate inflates the layout and passes
 * it to bind. bind resolves seven children in a fixed order, binds the password section through
 * SetupKsefPasswordBinding.bind, and throws with the resource name of the first missing view.
 * Through the nested binding, callers reach the section's own fields as password.privateKey,
 * password.rememberPassword and so on.
 */
package pl.com.rennemex.android.mobile.ksef.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.mobile.ksef.R;

public final class SetupKsefBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonCertificate;

  @NonNull
  public final LinearLayout buttonPrivateKey;

  @NonNull
  public final TextView certificateStatus;

  @NonNull
  public final TextInputEditText ksefNip;

  @NonNull
  public final TextInputLayout ksefNipLayout;

  /**
   * Child binding whose views are looked up only inside the password section's subtree, not across
   * the whole layout.
   */
  @NonNull
  public final SetupKsefPasswordBinding password;

  @NonNull
  public final TextView privateKeyStatus;

  private SetupKsefBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonCertificate, @NonNull LinearLayout buttonPrivateKey,
      @NonNull TextView certificateStatus, @NonNull TextInputEditText ksefNip,
      @NonNull TextInputLayout ksefNipLayout, @NonNull SetupKsefPasswordBinding password,
      @NonNull TextView privateKeyStatus) {
    this.rootView = rootView;
    this.buttonCertificate = buttonCertificate;
    this.buttonPrivateKey = buttonPrivateKey;
    this.certificateStatus = certificateStatus;
    this.ksefNip = ksefNip;
    this.ksefNipLayout = ksefNipLayout;
    this.password = password;
    this.privateKeyStatus = privateKeyStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetupKsefBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetupKsefBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so parent only supplies layout params; attachToParent true then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.setup_ksef, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupKsefBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup so that the error path after the block knows which view
    // failed.
    missingId: {
      id = R.id.button_certificate;
      LinearLayout buttonCertificate = ViewBindings.findChildViewById(rootView, id);
      if (buttonCertificate == null) {
        break missingId;
      }

      id = R.id.button_private_key;
      LinearLayout buttonPrivateKey = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrivateKey == null) {
        break missingId;
      }

      id = R.id.certificate_status;
      TextView certificateStatus = ViewBindings.findChildViewById(rootView, id);
      if (certificateStatus == null) {
        break missingId;
      }

      id = R.id.ksef_nip;
      TextInputEditText ksefNip = ViewBindings.findChildViewById(rootView, id);
      if (ksefNip == null) {
        break missingId;
      }

      id = R.id.ksef_nip_layout;
      TextInputLayout ksefNipLayout = ViewBindings.findChildViewById(rootView, id);
      if (ksefNipLayout == null) {
        break missingId;
      }

      id = R.id.password;
      View password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }
      // This inner bind runs before private_key_status is checked, so a view missing inside the
      // password section throws from here and names the inner ID, even if private_key_status is
      // missing too.
      SetupKsefPasswordBinding binding_password = SetupKsefPasswordBinding.bind(password);

      id = R.id.private_key_status;
      TextView privateKeyStatus = ViewBindings.findChildViewById(rootView, id);
      if (privateKeyStatus == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a LinearLayout.
      return new SetupKsefBinding((LinearLayout) rootView, buttonCertificate, buttonPrivateKey,
          certificateStatus, ksefNip, ksefNipLayout, binding_password, privateKeyStatus);
    }
    // For a missing NIP field the message is "Missing required view with ID:
    // <package>:id/ksef_nip".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
