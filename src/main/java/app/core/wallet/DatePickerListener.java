/*
 * Receives the date chosen in a DatePickerDialog, formats it with FieldValidator.formatDate and
 * writes it into the payment date field of the FundRequest screen.
 */
package app.core.wallet;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.wallet.FundRequest;

import java.util.Calendar;

import app.util.FieldValidator;

/**
 * Writes the picked date into the fund request's payment date as dd/MM/yyyy.
 */
public class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final FundRequest activity;

    public DatePickerListener(FundRequest activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // The picker's month is zero-based like Calendar's, so it passes straight through and
        // month 0 comes out as "01"; the current time of day stays, but the pattern drops it.
        calendar.set(year, month, dayOfMonth);
        activity.paymentDateInput.setText(FieldValidator.formatDate("dd/MM/yyyy", calendar.getTime()));
    }
}
