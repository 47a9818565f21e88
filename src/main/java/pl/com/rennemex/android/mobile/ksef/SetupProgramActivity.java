/*
 * Edits the invoice date range and the zipped-XML option, loading them from MainUtils and writing
 * them back on save. Each date field opens a DatePickerDialog and reverts to its previous text if
 * the new date breaks the range check. The same check in isDateRangeValid gates saving, and it
 * shows a toast on any failure. The activity always finishes with RESULT_OK, whether it saved or
 * not.
 */
package pl.com.rennemex.android.mobile.ksef;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Locale;

import pl.com.rennemex.android.ViewUtils;
import pl.com.rennemex.android.mobile.ksef.databinding.SetupProgramBinding;
import pl.com.rennemex.android.mobile.library.AppTracer;
import pl.com.rennemex.android.mobile.library.AppUtils;
import pl.com.rennemex.android.mobile.library.BaseAppCompatActivity;
import pl.com.rennemex.java.LibJava;

public class SetupProgramActivity extends BaseAppCompatActivity {
    private final static String TAG = SetupProgramActivity.class.getSimpleName();

    private SetupProgramBinding binding;

    private void onMyBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Must be called after the field's text is set, because the Calendar is parsed once from that
     * text and is then shared by every dialog this field opens.
     */
    private void setupDateView(final TextView textView) {
        final Calendar calendar = LibJava.asCalendar(textView.getText().toString());

        // A new dialog is built on each click, starting at the date last picked into the shared
        // Calendar.
        textView.setOnClickListener(v -> {
            DatePickerDialog datePicker = new DatePickerDialog(
                    binding.getRoot().getContext(),
                    (view, year, monthOfYear, dayOfMonth) -> {
                        // Calendar and DatePickerDialog both count months from 0, so monthOfYear
                        // is stored unchanged; for example, March arrives as 2.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        String dateFormat = LibJava.DATE_FORMAT;
                        String oldValue = textView.getText().toString();
                        // "yyyy-MM-dd" in Latin digits matches the ISO form that LocalDate.parse
                        // expects, for example 2024-03-05.
                        textView.setText(new SimpleDateFormat(dateFormat, Locale.ROOT).format(calendar.getTime()));
                        // Validation reads both fields, so the new text is set first and then
                        // rolled back; the toast comes from isDateRangeValid.
                        if (!isDateRangeValid()) {
                            textView.setText(oldValue);
                        }
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePicker.show();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                getMenuInflater().inflate(R.menu.setting_program_menu, menu);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.settings_program_save) {
                    saveSettings();
                    return true;
                }
                return false;
            }
        });

        binding = SetupProgramBinding.inflate(getLayoutInflater());
        ViewUtils.applyEdgeToEdgeToView(binding.getRoot());

        binding.dateRange.dateFrom.setText(MainUtils.getInvoiceDateFrom());
        setupDateView(binding.dateRange.dateFrom);

        binding.dateRange.dateTo.setText(MainUtils.getInvoiceDateTo());
        setupDateView(binding.dateRange.dateTo);

        binding.checkXmlZipped.setChecked(MainUtils.isXMLZipped());

        setContentView(binding.getRoot());
    }

    /**
     * Reads the two fields as ISO dates and passes them to MainUtils for the range rule. Empty or
     * malformed text makes LocalDate.parse throw; that is logged at debug level and treated as
     * invalid. Every false result shows the same toast.
     */
    private boolean isDateRangeValid() {
        try {
            LocalDate dateFrom = LocalDate.parse(binding.dateRange.dateFrom.getText().toString());
            LocalDate dateTo = LocalDate.parse(binding.dateRange.dateTo.getText().toString());
            if (MainUtils.isDateRangeValid(dateFrom, dateTo)) {
                return true;
            }
        } catch (Exception e) {
            AppTracer.logDebug(TAG, AppUtils.getExceptionMessage(e));
        }
        Toast.makeText(this, R.string.date_range_error, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * On an invalid range nothing is stored and the activity stays open with the toast shown; on a
     * valid one all three values are written before finishing.
     */
    private void saveSettings() {
        if (isDateRangeValid()) {
            MainUtils.setInvoiceDateFrom(binding.dateRange.dateFrom.getText().toString());
            MainUtils.setInvoiceDateTo(binding.dateRange.dateTo.getText().toString());
            MainUtils.setXMLZipped(binding.checkXmlZipped.isChecked());
            onMyBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
