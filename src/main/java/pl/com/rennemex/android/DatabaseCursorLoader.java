/*
 * A CursorLoader whose query is delegated to a callback set through getInstance; the loaded cursor
 * is watched so that data changes force a new load.
 */
package pl.com.rennemex.android;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;

public class DatabaseCursorLoader extends CursorLoader {
	public interface OnDatabaseCursorLoader {
		Cursor getCursor();
	}
	
	private final ForceLoadContentObserver contentObserver = new ForceLoadContentObserver();
	private OnDatabaseCursorLoader databaseCursorLoader = null;
	
	private DatabaseCursorLoader(Context context) {
		super(context);
	}
	
	/**
	 * The constructor is private, so instances come only from here, with the callback already set.
	 */
	public static DatabaseCursorLoader getInstance(Context context, @NonNull OnDatabaseCursorLoader cursorLoader) {
		DatabaseCursorLoader dcl = new DatabaseCursorLoader(context);
		dcl.databaseCursorLoader = cursorLoader;
		return dcl;
	}

	@Override
	public Cursor loadInBackground() {
		// Without a callback the loader delivers null.
		Cursor cursor = (databaseCursorLoader == null) ? null : databaseCursorLoader.getCursor();
		if (cursor != null) {
			try {
				//Ensure the cursor window is filled
				cursor.getCount();
			} catch (Exception e) {
				// A cursor that cannot fill its window is closed and not delivered.
				cursor.close();
				return null;
			}
			// Registering the loader's ForceLoadContentObserver makes a change notification on
			// this cursor start a reload.
			cursor.registerContentObserver(contentObserver);
		}
		return cursor;
	}
}
