/*
 * Binds the dashboard layout to typed fields. inflate builds the view tree from R.layout.dashboard
 * and hands it to bind, which looks up each required child by id and passes the root and the
 * children to the private constructor. bind fails with a NullPointerException naming the first id
 * not found, so a layout edit that drops or renames one of these views breaks binding at runtime.
 */
package pl.com.rennemex.android.mobile.ksef.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.com.rennemex.android.mobile.ksef.R;

public final class DashboardBinding implements ViewBinding {
  /**
   * Holds the layout's top view, which getRoot returns; bind casts it to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView actionInfo;

  @NonNull
  public final LinearLayout actionInvoicesOffice;

  @NonNull
  public final LinearLayout actionSettingsBookingOffice;

  @NonNull
  public final LinearLayout actionSettingsKsef;

  @NonNull
  public final LinearLayout actionSettingsParams;

  /**
   * The view under this id in the layout must be a MaterialButton, or the lookup in bind fails on
   * assignment.
   */
  @NonNull
  public final MaterialButton certificateMaturity;

  @NonNull
  public final TextView title;

  private DashboardBinding(@NonNull LinearLayout rootView, @NonNull ImageView actionInfo,
      @NonNull LinearLayout actionInvoicesOffice,
      @NonNull LinearLayout actionSettingsBookingOffice,
      @NonNull LinearLayout actionSettingsKsef, @NonNull LinearLayout actionSettingsParams,
      @NonNull MaterialButton certificateMaturity, @NonNull TextView title) {
    this.rootView = rootView;
    this.actionInfo = actionInfo;
    this.actionInvoicesOffice = actionInvoicesOffice;
    this.actionSettingsBookingOffice = actionSettingsBookingOffice;
    this.actionSettingsKsef = actionSettingsKsef;
    this.actionSettingsParams = actionSettingsParams;
    this.certificateMaturity = certificateMaturity;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params that fit it. Attaching is left to
    // the next line, and bind works on the root either way.
    View root = inflater.inflate(R.layout.dashboard, parent, false);
    if (attachToParent) {
      // Passing true for attachToParent with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup leaves this block with id still holding the id just tried, so the code
    // after it can name that resource; a missing certificate_maturity, for example, leaves id at
    // R.id.certificate_maturity.
    missingId: {
      id = R.id.action_info;
      ImageView actionInfo = ViewBindings.findChildViewById(rootView, id);
      if (actionInfo == null) {
        break missingId;
      }

      id = R.id.action_invoices_office;
      LinearLayout actionInvoicesOffice = ViewBindings.findChildViewById(rootView, id);
      if (actionInvoicesOffice == null) {
        break missingId;
      }

      id = R.id.action_settings_booking_office;
      LinearLayout actionSettingsBookingOffice = ViewBindings.findChildViewById(rootView, id);
      if (actionSettingsBookingOffice == null) {
        break missingId;
      }

      id = R.id.action_settings_ksef;
      LinearLayout actionSettingsKsef = ViewBindings.findChildViewById(rootView, id);
      if (actionSettingsKsef == null) {
        break missingId;
      }

      id = R.id.action_settings_params;
      LinearLayout actionSettingsParams = ViewBindings.findChildViewById(rootView, id);
      if (actionSettingsParams == null) {
        break missingId;
      }

      id = R.id.certificate_maturity;
      MaterialButton certificateMaturity = ViewBindings.findChildViewById(rootView, id);
      if (certificateMaturity == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with a ClassCastException.
      return new DashboardBinding((LinearLayout) rootView, actionInfo, actionInvoicesOffice,
          actionSettingsBookingOffice, actionSettingsKsef, actionSettingsParams,
          certificateMaturity, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
