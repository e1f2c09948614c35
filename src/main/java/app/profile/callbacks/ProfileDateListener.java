/*
 * Date-picker callback for the Profile screen: it rebuilds the picked day, month and year as text,
 * parses that to a Date and writes it back into dobField in the dd/MM/yyyy pattern.
 */
package app.profile.callbacks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.profile.Profile;

import app.util.FieldValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileDateListener implements DatePickerDialog.OnDateSetListener {

    public final Profile profile;

    public ProfileDateListener(Profile profileActivity) {
        this.profile = profileActivity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Date date;
        try {
            // DatePicker months start at zero, hence monthOfYear + 1; parts are not zero-padded,
            // so day 5 of the first month gives "5/1/" plus the year, which this pattern still
            // parses.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        } catch (ParseException e) {
            // If parsing fails, FieldValidator.toDate supplies today's date, so the field is
            // still filled.
            date = FieldValidator.toDate(e);
        }
        String dob = FieldValidator.formatDate("dd/MM/yyyy", date);

        profile.dobField.setText(dob);
    }
}
