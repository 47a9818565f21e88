/*
 * Wraps the app_popup_item layout, whose root view is itself a TextView, in a ViewBinding. The
 * inflate methods load the layout and pass its root to bind. bind casts the root once and stores
 * it both as the root and as customPopupItem, so the two fields refer to the same view.
 */
package pl.com.rennemex.android.mobile.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import pl.com.rennemex.android.mobile.library.R;

public final class AppPopupItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView customPopupItem;

  private AppPopupItemBinding(@NonNull TextView rootView, @NonNull TextView customPopupItem) {
    this.rootView = rootView;
    this.customPopupItem = customPopupItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AppPopupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppPopupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the TextView itself rather than the parent, and addView
    // does the attaching.
    View root = inflater.inflate(R.layout.app_popup_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppPopupItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the item view, so no child lookup is needed. A root that is not a TextView fails
    // here with ClassCastException.
    TextView customPopupItem = (TextView) rootView;

    return new AppPopupItemBinding((TextView) rootView, customPopupItem);
  }
}
