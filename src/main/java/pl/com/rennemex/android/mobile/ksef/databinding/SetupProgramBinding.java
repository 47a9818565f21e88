/*
 * Binds the setup_program layout: a check box for zipped XML and a nested date range section
 * exposed as a SetupDateRangeBinding. bind finds the check box, then the date range view, and
 * hands that view to SetupDateRangeBinding.bind. Callers then reach its two date fields through
 * dateRange.
 */
package pl.com.rennemex.android.mobile.ksef.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.mobile.ksef.R;

public final class SetupProgramBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkXmlZipped;

  @NonNull
  public final SetupDateRangeBinding dateRange;

  private SetupProgramBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkXmlZipped,
      @NonNull SetupDateRangeBinding dateRange) {
    this.rootView = rootView;
    this.checkXmlZipped = checkXmlZipped;
    this.dateRange = dateRange;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetupProgramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetupProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so parent only supplies layout params; addView attaches it when asked and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.setup_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupProgramBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.check_xml_zipped;
      CheckBox checkXmlZipped = ViewBindings.findChildViewById(rootView, id);
      if (checkXmlZipped == null) {
        break missingId;
      }

      id = R.id.date_range;
      View dateRange = ViewBindings.findChildViewById(rootView, id);
      if (dateRange == null) {
        break missingId;
      }
      // Any failure inside this nested bind propagates as its own NullPointerException naming
      // date_from or date_to, not an ID of this layout.
      SetupDateRangeBinding binding_dateRange = SetupDateRangeBinding.bind(dateRange);

      return new SetupProgramBinding((LinearLayout) rootView, checkXmlZipped, binding_dateRange);
    }
    // A missing check box reports "Missing required view with ID: <package>:id/check_xml_zipped".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
