/*
 * Binds the setup_booking_office layout and exposes its office e-mail address, letter subject and
 * letter template text fields as typed fields. inflate builds the view tree from the layout
 * resource and passes it to bind. bind looks the three fields up in a fixed order and either
 * returns a binding holding all of them or throws, so no instance has a missing field.
 */
package pl.com.rennemex.android.mobile.ksef.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import pl.com.rennemex.android.mobile.ksef.R;

public final class SetupBookingOfficeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText officeEmailAddress;

  @NonNull
  public final TextInputEditText officeLetterSubject;

  @NonNull
  public final TextInputEditText officeLetterTemplate;

  private SetupBookingOfficeBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText officeEmailAddress,
      @NonNull TextInputEditText officeLetterSubject,
      @NonNull TextInputEditText officeLetterTemplate) {
    this.rootView = rootView;
    this.officeEmailAddress = officeEmailAddress;
    this.officeLetterSubject = officeLetterSubject;
    this.officeLetterTemplate = officeLetterTemplate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetupBookingOfficeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetupBookingOfficeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, so parent only contributes layout params; with attachToParent
    // true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.setup_booking_office, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupBookingOfficeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run email, subject, template; when several are missing, only the first in that order
    // is reported, because the block is left at the first null.
    missingId: {
      id = R.id.office_email_address;
      TextInputEditText officeEmailAddress = ViewBindings.findChildViewById(rootView, id);
      if (officeEmailAddress == null) {
        break missingId;
      }

      id = R.id.office_letter_subject;
      TextInputEditText officeLetterSubject = ViewBindings.findChildViewById(rootView, id);
      if (officeLetterSubject == null) {
        break missingId;
      }

      id = R.id.office_letter_template;
      TextInputEditText officeLetterTemplate = ViewBindings.findChildViewById(rootView, id);
      if (officeLetterTemplate == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a LinearLayout.
      return new SetupBookingOfficeBinding((LinearLayout) rootView, officeEmailAddress,
          officeLetterSubject, officeLetterTemplate);
    }
    // For example, a missing template field yields "Missing required view with ID:
    // <package>:id/office_letter_template".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
