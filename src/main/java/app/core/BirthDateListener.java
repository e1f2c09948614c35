/*
 * Turns the day a date picker reports into text in the registration form's birth date field, by
 * building a day/month/year string, parsing it to a Date and handing that to
 * FieldValidator.formatDate with the "dd/MM/yyyy" pattern.
 */
package app.core;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.Registration;

import app.util.FieldValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BirthDateListener implements DatePickerDialog.OnDateSetListener {

    public final Registration registration;

    public BirthDateListener(Registration registration) {
        this.registration = registration;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Date date;
        try {
            // DatePicker months are 0-based.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            date = FieldValidator.toDate(e);
        }
        registration.birthDate.setText(FieldValidator.formatDate("dd/MM/yyyy", date));
    }
}
