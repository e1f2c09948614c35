package app.profile.callbacks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.profile.ProfileNew;

import app.util.FieldValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date-picker callback that writes the chosen date into the ProfileNew screen's dateOfBirthInput as
 * dd/MM/yyyy text.
 */
public class ProfileNewDateListener implements DatePickerDialog.OnDateSetListener {

    public final ProfileNew profileNew;

    public ProfileNewDateListener(ProfileNew profileNewActivity) {
        this.profileNew = profileNewActivity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Date date;
        try {
            // DatePicker months are zero-based, so monthOfYear 11 with day 3 becomes the text
            // "3/12/<year>" before parsing.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        } catch (ParseException e) {
            // If parsing fails, FieldValidator.toDate supplies today's date, so the field is
            // still filled.
            date = FieldValidator.toDate(e);
        }
        String dob = FieldValidator.formatDate("dd/MM/yyyy", date);

        profileNew.dateOfBirthInput.setText(dob);
    }
}
