/*
 * A RecyclerView adapter backed by one Cursor: each position is reached by moving that shared
 * cursor, and subclasses bind a row from the cursor once it is positioned.
 */
package pl.com.rennemex.android;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CommonCursorRecyclerViewAdapter <V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
	
    private Cursor cursor;

    public CommonCursorRecyclerViewAdapter(Cursor c) {
    	super();
    	setHasStableIds(false);
        swapCursor(c);
    }

    @Override 
    public void onBindViewHolder(V holder, int position) {
        if (getItem(position) != null) onBindViewHolder(holder, cursor);
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from column 0 read as a long, or -1 when the row cannot be reached.
        return getItem(position) == null ? -1 : cursor.getLong(0);
    }
    
    public Cursor getCursor() { return cursor; }

    /**
     * Returns the same cursor instance moved to the row, or null when there is no cursor or the
     * move fails, so callers must read it before any other move.
     */
    public Cursor getItem(int position) {
        if ((cursor != null) && cursor.moveToPosition(position)) return cursor;
        else return null;
    }

    public abstract void onBindViewHolder(V holder, Cursor cursor);
    
    public void swapCursor(Cursor c) {
    	if (c == cursor) return;
        if (c != null) {
            cursor = c;
            notifyDataSetChanged();
        } else {
        	// Notified before clearing, so getItemCount still reports the old row count as the
        	// removed range.
        	notifyItemRangeRemoved(0, getItemCount());
            cursor = null;
        }
    }
}
