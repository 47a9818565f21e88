/*
 * Paints the area left open by a horizontally swiped item view: a filled rectangle as wide as the
 * swipe offset, with an icon near the edge that is exposed.
 */
package pl.com.rennemex.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the swipe background and icons for a list item view.
 */
public final class TouchSwipeBitmaps {
	private final Paint swipePaint = new Paint();
	private final Bitmap swipeIcon, swipeIconCounterWay;
	private final int swipeShift;
	
	public TouchSwipeBitmaps(Context context, Bitmap icon, Bitmap iconCounterWay) {
		swipeIcon = icon;
		swipeIconCounterWay = iconCounterWay;
		swipePaint.setColor(0xffededed);
		// Gap between the item edge and the icon, derived from 8 passed to Android.dp2px.
		swipeShift = Android.dp2px(context, 8);
	}
	
	public void draw(Canvas canvas, View itemView, float dX)  {
		final float top = itemView.getTop(),
				    bottom = itemView.getBottom(),
				    left = itemView.getLeft(),
				    right = itemView.getRight();
		
		// Centres the icon vertically: with top 100, bottom 200 and a 48-px icon, deltaHeight is
		// 52 and the icon's top is 126. The height of swipeIcon is used for both icons.
		final float deltaHeight = (bottom - top - ((swipeIcon == null) ? 0 : swipeIcon.getHeight()));
		final float deltaShiftedHeight = 0.5f * deltaHeight + top;

    	// A dX above zero reveals the left edge; zero or below draws at the right edge, so at zero
    	// the rectangle has no width.
    	if (dX > 0) {  // left to right swipe
    		canvas.drawRect(left, top, left + dX, bottom, swipePaint);
    		if (swipeIcon != null) canvas.drawBitmap(swipeIcon, left + swipeShift, deltaShiftedHeight, swipePaint);
    	}
    	else {
    		canvas.drawRect(right + dX, top, right, bottom, swipePaint);
    		// The counter-way icon sits swipeShift in from the right edge, moved left by its own
    		// width.
    		if (swipeIconCounterWay != null) canvas.drawBitmap(swipeIconCounterWay, right - swipeShift - swipeIconCounterWay.getWidth(), deltaShiftedHeight, swipePaint);
    	}
	}
}
