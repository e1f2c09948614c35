/*
 * Reacts to text changes: after each edit it empties the landline number, reads the STD code input
 * and shows the number layout only when that code is in the activity's stdCodes.
 */
package app.recharge.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.fennotro.recharge.Landline;

import app.util.FieldValidator;

public class LandlineTextWatcher implements TextWatcher {
    public final Landline landline;

    public LandlineTextWatcher(Landline landline) {
        this.landline = landline;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The number is emptied on every edit, so a number typed for an earlier code never stays,
        // even when the layout's visibility does not change.
        landline.landlineNumberInput.setText("");
        String stdCode = FieldValidator.getText(landline.stdCodeInput);
        // The extra layout is only shown for codes in the list
        if (landline.stdCodes.contains(stdCode)) {
            landline.landlineNumberLayout.setVisibility(View.VISIBLE);
        } else {
            landline.landlineNumberLayout.setVisibility(View.GONE);
        }
    }
}
