/*
 * Expandable-list activity base that turns off decor fitting so content draws behind the system
 * bars.
 */
package pl.com.rennemex.android.mobile.library;

import android.app.ExpandableListActivity;
import android.os.Bundle;

import androidx.core.view.WindowCompat;

public class BaseExpandableListActivity extends ExpandableListActivity
{

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Here, we control how the content interacts with system bars */
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
	}

}
