/*
 * Lets the user edit the booking office's email address, letter subject and letter template.
 * onCreate fills the three fields from MainUtils. The save menu item writes them back and closes
 * the screen. Back and the Up arrow also close the screen but do not save.
 */
package pl.com.rennemex.android.mobile.ksef;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

import pl.com.rennemex.android.Android;
import pl.com.rennemex.android.ViewUtils;
import pl.com.rennemex.android.mobile.ksef.databinding.SetupBookingOfficeBinding;
import pl.com.rennemex.android.mobile.library.BaseAppCompatActivity;

public class SetupBookingOfficeActivity extends BaseAppCompatActivity {

	private SetupBookingOfficeBinding binding;

	/**
	 * Every exit path reports RESULT_OK, so the caller cannot tell a save from a plain back press.
	 */
	private void onMyBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The callback is enabled from the start and is tied to this activity's lifecycle, so it
		// replaces the default back handling.
		getOnBackPressedDispatcher().addCallback(this,new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				onMyBackPressed();
			}
		});

		addMenuProvider(new MenuProvider() {
			@Override
			public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
				// The activity's own inflater is used here rather than the menuInflater parameter.
				getMenuInflater().inflate(R.menu.setting_office_menu,menu);
			}

			@Override
			public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
				if(menuItem.getItemId() == R.id.settings_office_save) {
					saveSettings();
					return true;
				}
				else {
					return false;
				}
			}
		});

		// The fields are filled before setContentView attaches the root view.
		binding = SetupBookingOfficeBinding.inflate(getLayoutInflater());
		ViewUtils.applyEdgeToEdgeToView(binding.getRoot());
		binding.officeEmailAddress.setText(MainUtils.getEmailAddress());
		binding.officeLetterSubject.setText(MainUtils.getLetterSubject());
		binding.officeLetterTemplate.setText(MainUtils.getLetterTemplate());
		setContentView(binding.getRoot());
	}

	private void saveSettings() {
		// The values are stored before onMyBackPressed runs, and apply() updates the in-memory
		// preferences at once, so the caller can read the new values as soon as this screen
		// closes.
		MainUtils.setEmailAddress(Android.asString(binding.officeEmailAddress.getText()));
		MainUtils.setLetterSubject(Android.asString(binding.officeLetterSubject.getText()));
		MainUtils.setLetterTemplate(Android.asString(binding.officeLetterTemplate.getText()));
		onMyBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// The home (Up) arrow closes the screen the same way as back; any other item goes to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			onMyBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
