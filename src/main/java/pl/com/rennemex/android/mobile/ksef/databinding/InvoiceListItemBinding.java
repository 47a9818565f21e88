/*
 * Binds one row of the invoice list, the invoice_list_item layout, to six typed TextView fields.
 * inflate builds the row and passes it to bind, which looks up each child by id and hands them,
 * with the root, to the private constructor. The first id not found is reported in a
 * NullPointerException.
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

import pl.com.rennemex.android.mobile.ksef.R;

public final class InvoiceListItemBinding implements ViewBinding {
  /**
   * Holds the row's top view, which getRoot returns; bind casts it to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView clientBuyer;

  @NonNull
  public final TextView clientSeller;

  @NonNull
  public final TextView grossAmount;

  @NonNull
  public final TextView invoiceDate;

  @NonNull
  public final TextView invoiceKsefRef;

  @NonNull
  public final TextView invoiceRef;

  private InvoiceListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView clientBuyer,
      @NonNull TextView clientSeller, @NonNull TextView grossAmount, @NonNull TextView invoiceDate,
      @NonNull TextView invoiceKsefRef, @NonNull TextView invoiceRef) {
    this.rootView = rootView;
    this.clientBuyer = clientBuyer;
    this.clientSeller = clientSeller;
    this.grossAmount = grossAmount;
    this.invoiceDate = invoiceDate;
    this.invoiceKsefRef = invoiceKsefRef;
    this.invoiceRef = invoiceRef;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InvoiceListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row's root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InvoiceListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the root get fitting layout params, while false leaves attaching to
    // the next line. That line runs only when asked and then needs a non-null parent.
    View root = inflater.inflate(R.layout.invoice_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InvoiceListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order client_buyer, client_seller, gross_amount, invoice_date,
    // invoice_ksef_ref, invoice_ref. A miss breaks out with id still set, so with invoice_date
    // absent the message names invoice_date even if later ids are also missing.
    missingId: {
      id = R.id.client_buyer;
      TextView clientBuyer = ViewBindings.findChildViewById(rootView, id);
      if (clientBuyer == null) {
        break missingId;
      }

      id = R.id.client_seller;
      TextView clientSeller = ViewBindings.findChildViewById(rootView, id);
      if (clientSeller == null) {
        break missingId;
      }

      id = R.id.gross_amount;
      TextView grossAmount = ViewBindings.findChildViewById(rootView, id);
      if (grossAmount == null) {
        break missingId;
      }

      id = R.id.invoice_date;
      TextView invoiceDate = ViewBindings.findChildViewById(rootView, id);
      if (invoiceDate == null) {
        break missingId;
      }

      id = R.id.invoice_ksef_ref;
      TextView invoiceKsefRef = ViewBindings.findChildViewById(rootView, id);
      if (invoiceKsefRef == null) {
        break missingId;
      }

      id = R.id.invoice_ref;
      TextView invoiceRef = ViewBindings.findChildViewById(rootView, id);
      if (invoiceRef == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast.
      return new InvoiceListItemBinding((LinearLayout) rootView, clientBuyer, clientSeller,
          grossAmount, invoiceDate, invoiceKsefRef, invoiceRef);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
