/*
 * Robolectric tests for the list helpers. DatabaseCursorLoader delivers a cursor from an in-memory
 * table into CommonCursorRecyclerViewAdapter. ListDividerItemDecoration's offsets are checked for
 * the default and a given spacing. TouchSwipeBitmaps paints a strip on the side matching the swipe
 * direction. A GestureListViewActivity subclass turns synthetic touch sequences into recorded
 * click, long-press and swipe callbacks.
 */
package pl.com.rennemex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import pl.com.rennemex.android.mobile.ksef.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ListHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loaderCursorFeedsTheAdapter() {
        // A null path gives an in-memory database that exists only for this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("INSERT INTO t VALUES (7, 'a'), (9, 'b')");
        DatabaseCursorLoader loader = DatabaseCursorLoader.getInstance(context,
                () -> db.rawQuery("SELECT _id, name FROM t ORDER BY _id", null));
        Cursor[] loaded = new Cursor[1];
        // The loader reports through the listener, so the test waits until the listener has stored
        // a cursor before building the adapter.
        loader.registerListener(0, (l, cursor) -> loaded[0] = cursor);
        loader.startLoading();
        TestSupport.waitFor(() -> loaded[0] != null);

        CommonCursorRecyclerViewAdapter<RecyclerView.ViewHolder> adapter = new CommonCursorRecyclerViewAdapter<>(loaded[0]) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(context)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
                ((TextView) holder.itemView).setText(cursor.getString(1));
            }
        };
        // The count follows the cursor's two rows.
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(context), 0);
        // Position 1 is the second row by _id order, whose name is "b".
        adapter.bindViewHolder(holder, 1);
        assertEquals("b", ((TextView) holder.itemView).getText().toString());
        // The expected 7 is the _id of the first row, so item ids are expected to come from that
        // column.
        assertEquals(7, adapter.getItemId(0));
        adapter.swapCursor(null);
        // After the cursor is swapped for null, the adapter reports no items.
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void dividerOnlySpacesItems() {
        Rect offsets = new Rect();
        RecyclerView parent = new RecyclerView(context);
        new ListDividerItemDecoration(context, RecyclerView.VERTICAL).getItemOffsets(offsets, new View(context), parent, new RecyclerView.State());
        // The default spacing puts 12 above and 12 below the item and nothing at the sides for a
        // vertical list.
        assertEquals(new Rect(0, 12, 0, 12), offsets);
        // The same Rect is reused, and the second call overwrites every edge.
        new ListDividerItemDecoration(context, RecyclerView.VERTICAL, 5).getItemOffsets(offsets, new View(context), parent, new RecyclerView.State());
        assertEquals(new Rect(0, 5, 0, 5), offsets);
    }

    @Test
    public void swipeStripIsPaintedOnTheSwipeSide() {
        View item = new View(context);
        item.layout(0, 0, 100, 10);
        // The two null arguments leave the strip as the first rectangle drawn on each canvas.
        TouchSwipeBitmaps swipe = new TouchSwipeBitmaps(context, null, null);

        Canvas right = new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888));
        swipe.draw(right, item, 30);
        ShadowCanvas.RectPaintHistoryEvent strip = shadowOf(right).getDrawnRect(0);
        assertEquals(0xffededed, strip.paint.getColor());
        // A positive offset of 30 paints the strip from the item's left edge out to x = 30.
        assertEquals(new RectF(0, 0, 30, 10), strip.rect);

        Canvas left = new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888));
        swipe.draw(left, item, -30);
        strip = shadowOf(left).getDrawnRect(0);
        // A negative offset of 30 paints it against the right edge, from 100 - 30 = 70 to 100.
        assertEquals(new RectF(70, 0, 100, 10), strip.rect);
    }

    @Test
    public void gesturesOnRowsReachTheActivity() {
        // setup() runs the activity through its lifecycle, so the list is laid out and rows have
        // heights.
        SwipeListActivity activity = Robolectric.buildActivity(SwipeListActivity.class).setup().get();
        ListView list = activity.getListView();
        int rowHeight = list.getChildAt(0).getHeight();

        // Each gesture is aimed at the vertical middle of a row: half a row height for row 0, one
        // and a half for row 1, two and a half for row 2.
        swipe(list, 20, 260, rowHeight / 2);
        swipe(list, 260, 20, rowHeight * 3 / 2);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, rowHeight / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, rowHeight / 2, 0));
        // Idling the main looper lets the delayed click handling run before the next gesture
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        down = SystemClock.uptimeMillis();
        // No ACTION_UP follows, so holding for a second is what turns this touch into a long
        // press.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, rowHeight * 5 / 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // held: a long press
        // The expected order is swipe right on row 0, swipe left on row 1, tap on row 0, and hold
        // on row 2.
        assertEquals(List.of("right 0", "left 1", "click 0", "long 2"), activity.events);
    }

    private static void swipe(ListView list, float fromX, float toX, float y) {
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            // The path is split into four even steps 10 ms apart. For example, 20 to 260 moves
            // through 80, 140, 200 and 260, and the UP follows at 50 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Records each gesture callback as a string such as "left 1", so the test can compare the
     * whole sequence in one assertion.
     */
    public static class SwipeListActivity extends GestureListViewActivity {
        final List<String> events = new ArrayList<>();
        private ListView list;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The ListView is created after super.onCreate and returned from getListView, which is
            // how the base activity reaches it.
            list = new ListView(this);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, List.of("a", "b", "c")));
            setContentView(list);
        }

        @Override
        public ListView getListView() { return list; }

        @Override
        public void onListItemClickListener(ListAdapter adapter, int position) { events.add("click " + position); }

        @Override
        public void onListItemLongClickListener(ListAdapter adapter, int position) { events.add("long " + position); }

        @Override
        public void onListItemSwipeListener(boolean isRight, int position) { events.add((isRight ? "right " : "left ") + position); }
    }
}
