/*
 * Turns a date picked in a DatePickerDialog into text in the EditMember birth date field, through
 * a parse and a reformat with the dd/MM/yyyy pattern.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.other_services.EditMember;

import app.util.FieldValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditMemberDateListener implements DatePickerDialog.OnDateSetListener {
    public final EditMember member;

    public EditMemberDateListener(EditMember member) {
        this.member = member;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Date date = null;
        try {
            // DatePicker months start at 0, hence the +1: day 5, month index 2 and year 1990 build
            // "5/3/1990", which dd/MM/yyyy still parses.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            date = FieldValidator.toDate(e);
        }

        member.birthDateField.setText(FieldValidator.formatDate("dd/MM/yyyy", date));
    }
}
