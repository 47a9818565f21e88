package pl.com.rennemex.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 *  Class allows to catch onClick(), onLongClick(), onSwipe() events on ListView, not on ListAdapter.
 */
public abstract class GestureListViewActivity extends Activity {
		/**
		 * Base thresholds in dp, scaled by density in onCreate. At 480 dpi the minimum distance is
		 * 120 * 480 / 160 = 360 px.
		 */
		private final static int REL_SWIPE_MIN_DistancePxdpi = 120;
		private final static int REL_SWIPE_MAX_OFF_pathPxdpi = 250;
		private final static int REL_SWIPE_THRESHOLD_VELOCITYPxdpi = 200;

		private int REL_SWIPE_MIN_DISTANCE, REL_SWIPE_MAX_OFF_PATH, REL_SWIPE_THRESHOLD_VELOCITY;
		private ListView list;
		
		protected void onCreate(Bundle savedInstanceState) {			
			super.onCreate(savedInstanceState);
			
			// swipe thresholds are given in dp and converted to pixels
			final DisplayMetrics dm = this.getResources().getDisplayMetrics();
			// Adding 0.5 before the int cast rounds to the nearest pixel.
			REL_SWIPE_MIN_DISTANCE = (int)(REL_SWIPE_MIN_DistancePxdpi * dm.densityDpi / 160.0f + 0.5);
			REL_SWIPE_MAX_OFF_PATH = (int)(REL_SWIPE_MAX_OFF_pathPxdpi * dm.densityDpi / 160.0f + 0.5);
			REL_SWIPE_THRESHOLD_VELOCITY = (int)(REL_SWIPE_THRESHOLD_VELOCITYPxdpi * dm.densityDpi / 160.0f + 0.5);
		}

		protected void onResume() {
			super.onResume();

			// The detector and touch listener are rebuilt on every resume and replace the previous
			// listener. A null list leaves gestures off.
			list = getListView();
			if (list == null) return;
			
			final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
				// Row under the last down event. Taps, long presses and swipes fire only when they
				// end on this same row, so gestures dragged across rows are ignored.
				private int downPosition = -1;
				
				@Override
				public boolean onDown(MotionEvent event) {
					// pointToPosition gives -1 off any row. Returning false lets the list still
					// handle the down event for scrolling.
					downPosition = list.pointToPosition((int)event.getX(), (int)event.getY());
					return false;
				}
				
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// A fling that drifts vertically more than the off-path limit counts as a
					// scroll, not a swipe.
					if (Math.abs(e1.getY()-e2.getY()) > REL_SWIPE_MAX_OFF_PATH) return false;					
					
					if (e1.getX()-e2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) { // right to left swipe
						int position = list.pointToPosition((int)e1.getX(), (int)e2.getY());
						if (position >= 0 && downPosition == position) {
							onListItemSwipeListener(false, position);
							return true;
						}
					} else if (e2.getX()-e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {  // left to right swipe
						int position = list.pointToPosition((int)e1.getX(), (int)e2.getY());
						if (position >= 0 && downPosition == position) {
							onListItemSwipeListener(true, position);
							return true;
						}
					}
					
					return false;
				}
				
				@Override
				public void onShowPress(MotionEvent e) {}
				
				@Override
				public boolean onSingleTapUp(MotionEvent event) {
					final int position = list.pointToPosition((int)event.getX(), (int)event.getY());
					if (position >= 0 && downPosition == position) {
						myOnItemClick(position);
						return true;
					}
					else return false; // return false to let the event bubble up.
				}
				
				@Override
				public void onLongPress(MotionEvent event) {
					final int position = list.pointToPosition((int)event.getX(), (int)event.getY());
					if (position >= 0 && downPosition == position) myOnLongItemClick(position);
				}
				
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					return false;
				}
			});			
			
			list.setOnTouchListener((v, event) -> {
	            if (gestureDetector.onTouchEvent(event)) {
	                // A consumed gesture is passed to the list as an ACTION_CANCEL copy, so the
	                // list's own press and click handling is dropped.
	                MotionEvent cancelEvent = MotionEvent.obtain(event);
	                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
	                list.performClick();
	                return v.onTouchEvent(cancelEvent);
	            }
	            return false;
	        });
		}

		public abstract ListView getListView();
		
		private void myOnItemClick(int position) {
			if (position < 0) return;
			onListItemClickListener(list.getAdapter(), position);
		}
		
		private void myOnLongItemClick(int position) {
			if (position < 0) return;
			onListItemLongClickListener(list.getAdapter(), position);
		}

		/**
		 *  Overwrite this function to know that item is clicked.
		 *  
		 *  @param adapter Data adapter for the clicked list's position.
		 *  @param position Position in the cursor of the selected data item.
		 */
		public abstract void onListItemClickListener(ListAdapter adapter, int position);
		
		/**
		 *  Overwrite this function to know that item is long clicked.
		 *  
		 *  @param adapter Data adapter for the long clicked list's position.
		 *  @param position Position in the cursor of the selected data item.
		 */
		public abstract void onListItemLongClickListener(ListAdapter adapter, int position);
		
		/**
		 *  Overwrite this function to know that item checked position has been swipped.
		 * 
		 *  @param isRight Swipe left to right.
		 *  @param position Position in the cursor of the selected data item.
		 */
		public abstract void onListItemSwipeListener(boolean isRight, int position);
}
