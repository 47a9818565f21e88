/*
 * Wraps the item_invoice_notes layout, a LinearLayout root holding one notes text field, and
 * exposes that field as invoiceNotes. Both inflate overloads inflate the layout and pass it to
 * bind, which is where a missing field is detected.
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

public final class ItemInvoiceNotesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText invoiceNotes;

  private ItemInvoiceNotesBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText invoiceNotes) {
    this.rootView = rootView;
    this.invoiceNotes = invoiceNotes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInvoiceNotesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInvoiceNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only provides layout params; addView then attaches
    // when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_invoice_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInvoiceNotesBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup jump straight to the error path with id still holding
    // R.id.invoice_notes.
    missingId: {
      id = R.id.invoice_notes;
      TextInputEditText invoiceNotes = ViewBindings.findChildViewById(rootView, id);
      if (invoiceNotes == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new ItemInvoiceNotesBinding((LinearLayout) rootView, invoiceNotes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
