/*
 * Small stateless helpers for Android code: turning text into strings, converting units, rendering
 * a drawable to a bitmap, building a popup menu and hiding the keyboard. Every method is static
 * and works only on its arguments and the context or view it is given.
 */
package pl.com.rennemex.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.PopupMenu;

/**
 * Static device and view helpers.
 */
public final class Android {

    public static String lineSeparator() {
        return System.lineSeparator();
    }

    /**
     * A null text gives "".
     */
    public static String asString(Editable editable) {
        return editable == null ? "" : editable.toString();
    }

    /**
     * applyDimension multiplies dp by the display density and Math.round gives the nearest whole
     * pixel, so 10 dp at density 2.625 is 26.25, which gives 26 px.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Draws the drawable at its intrinsic size times scale, so a 24 px icon with scale 2 gives a
     * 48 px bitmap. A null drawable gives null.
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable, int scale) {
        if (drawable == null) return null;
        // The intrinsic size is -1 for drawables that have none, such as a plain color. max(1, …)
        // then gives scale × 1 pixels instead of a negative size, which createBitmap rejects.
        int width = Math.max(1, drawable.getIntrinsicWidth()) * scale;
        int height = Math.max(1, drawable.getIntrinsicHeight()) * scale;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to the scaled size, so the drawable stretches to fill the whole
        // bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The menu resource is already inflated; the caller sets the listener and shows it.
     */
    public static PopupMenu getPopupMenu(int menuRes, View anchor) {
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        popupMenu.inflate(menuRes);
        return popupMenu;
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If there is no input method service, nothing happens.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
