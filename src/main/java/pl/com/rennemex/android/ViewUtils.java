/*
 * Lets a view pad itself by the system bar and display cutout insets that it receives.
 */
package pl.com.rennemex.android;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class ViewUtils {

    /**
     * The window no longer fits the system bars (BaseAppCompatActivity), so the view takes their
     * insets as padding and its content stays clear of them.
     */
    public static void applyEdgeToEdgeToView(View view) {
        // Each dispatch replaces the view's padding, so padding from the layout is lost. Returning
        // CONSUMED keeps children from receiving the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }
}
