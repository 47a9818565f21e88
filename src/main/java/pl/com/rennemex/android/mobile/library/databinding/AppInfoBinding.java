/*
 * Wraps the inflated app_info layout, whose root is a LinearLayout, in a ViewBinding. Both inflate
 * methods end in bind, which casts that root and hands it to the private constructor, so getRoot
 * returns the inflated view itself.
 */
package pl.com.rennemex.android.mobile.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import pl.com.rennemex.android.mobile.library.R;

public final class AppInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private AppInfoBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout's own root rather than the
    // parent. Attaching is then done by addView, and bind still receives the LinearLayout.
    View root = inflater.inflate(R.layout.app_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppInfoBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AppInfoBinding((LinearLayout) rootView);
  }
}
