/*
 * Takes a date picked in a picker, builds day-month-year text from it, parses it as dd-MM-yyyy and
 * writes the reformatted result into the insurance date input.
 */
package app.recharge.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.recharge.Insurance;

import app.util.FieldValidator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InsuranceDateListener implements DatePickerDialog.OnDateSetListener {
    public final Insurance insurance;

    public InsuranceDateListener(Insurance insurance) {
        this.insurance = insurance;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Date date;
        try {
            // The picker's month is zero-based, so 1 is added (index 0 becomes 1); single digits
            // are not padded here, which the dd-MM-yyyy parse accepts, and the later reformat
            // builds the final text.
            final String dateText = day + "-" + (month + 1) + "-" + year;
            final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            date = dateFormat.parse(dateText);
        } catch (ParseException e) {
            date = FieldValidator.toDate(e);
        }
        String newDate = FieldValidator.formatDate("dd-MM-yyyy", date);

        insurance.dateInput.setText(newDate);
    }
}
