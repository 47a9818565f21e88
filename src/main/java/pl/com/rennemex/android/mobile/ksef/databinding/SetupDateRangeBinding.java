/*
 * Binds the setup_date_range layout and exposes its two text views, dateFrom and dateTo. It is
 * used on its own through inflate, or as the date range part of SetupProgramBinding through bind
 * on an already inflated view. Either way, bind checks that both views exist before building the
 * binding.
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

public final class SetupDateRangeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateFrom;

  @NonNull
  public final TextView dateTo;

  private SetupDateRangeBinding(@NonNull LinearLayout rootView, @NonNull TextView dateFrom,
      @NonNull TextView dateTo) {
    this.rootView = rootView;
    this.dateFrom = dateFrom;
    this.dateTo = dateTo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetupDateRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetupDateRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so parent only provides layout params; attaching is done by addView and
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.setup_date_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupDateRangeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If both views are missing, only date_from is reported, since the block is left at the
      // first failed lookup.
      id = R.id.date_from;
      TextView dateFrom = ViewBindings.findChildViewById(rootView, id);
      if (dateFrom == null) {
        break missingId;
      }

      id = R.id.date_to;
      TextView dateTo = ViewBindings.findChildViewById(rootView, id);
      if (dateTo == null) {
        break missingId;
      }

      return new SetupDateRangeBinding((LinearLayout) rootView, dateFrom, dateTo);
    }
    // getResourceName returns the full "package:id/name" form, so the message names the exact
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
