/*
 * Spaces RecyclerView items apart instead of drawing dividers: each item gets a top and bottom
 * offset, and the inherited divider drawing is replaced with nothing.
 */
package pl.com.rennemex.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class ListDividerItemDecoration extends DividerItemDecoration {
    /**
     * Offsets in pixels, 12 above and 12 below each item unless the three-argument constructor
     * sets both.
     */
    private int topShift = 12, bottomShift = 12;

	/**
	 * @param orientation Allowed values: {@link DividerItemDecoration#HORIZONTAL} and {@link DividerItemDecoration#VERTICAL} 
	 */
	public ListDividerItemDecoration(Context context, int orientation) {
		super(context, orientation);
	}
	
	public ListDividerItemDecoration(Context context, int orientation, int pixelShift) {
		super(context, orientation);
		topShift = bottomShift = pixelShift;
	}

    @Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		// Only vertical offsets are set, whatever orientation was passed, and left and right stay
		// zero.
		outRect.set(0, topShift, 0, bottomShift);
	}

	/**
	 * Left empty so the inherited divider is never drawn.
	 */
	@Override
	public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) { }
}
