/*
 * Binds the setup_ksef_password layout and gives typed access to the private key input, its
 * layout, its prompt text and the remember password check box. It is bound on its own via inflate,
 * or from SetupKsefBinding, which passes the included password view to bind. In both cases bind
 * resolves all four views before any binding exists.
 */
package pl.com.rennemex.android.mobile.ksef.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.mobile.ksef.R;

public final class SetupKsefPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText privateKey;

  @NonNull
  public final TextInputLayout privateKeyLayout;

  @NonNull
  public final TextView privateKeyPrompt;

  @NonNull
  public final CheckBox rememberPassword;

  private SetupKsefPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText privateKey, @NonNull TextInputLayout privateKeyLayout,
      @NonNull TextView privateKeyPrompt, @NonNull CheckBox rememberPassword) {
    this.rootView = rootView;
    this.privateKey = privateKey;
    this.privateKeyLayout = privateKeyLayout;
    this.privateKeyPrompt = privateKeyPrompt;
    this.rememberPassword = rememberPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetupKsefPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetupKsefPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so parent only supplies layout params; addView attaches it afterwards and
    // fails with NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.setup_ksef_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupKsefPasswordBinding bind(@NonNull View rootView) {
    int id;
    // Views are checked in the order private_key, private_key_layout, private_key_prompt,
    // remember_password, and the first null leaves the block with id still set to that view's ID.
    missingId: {
      id = R.id.private_key;
      TextInputEditText privateKey = ViewBindings.findChildViewById(rootView, id);
      if (privateKey == null) {
        break missingId;
      }

      id = R.id.private_key_layout;
      TextInputLayout privateKeyLayout = ViewBindings.findChildViewById(rootView, id);
      if (privateKeyLayout == null) {
        break missingId;
      }

      id = R.id.private_key_prompt;
      TextView privateKeyPrompt = ViewBindings.findChildViewById(rootView, id);
      if (privateKeyPrompt == null) {
        break missingId;
      }

      id = R.id.remember_password;
      CheckBox rememberPassword = ViewBindings.findChildViewById(rootView, id);
      if (rememberPassword == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the inflated or included root is not a
      // LinearLayout.
      return new SetupKsefPasswordBinding((LinearLayout) rootView, privateKey, privateKeyLayout,
          privateKeyPrompt, rememberPassword);
    }
    // A missing check box, for instance, gives "Missing required view with ID:
    // <package>:id/remember_password"; when reached via SetupKsefBinding, this propagates out of
    // that class's bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
