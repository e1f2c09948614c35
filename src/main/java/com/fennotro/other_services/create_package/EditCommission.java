/*
 * Lets the user edit one operator's given commission or surcharge inside a package, then hands the
 * edited PackageDetail back to the screen that opened it. onCreate reads the "PackageDetails"
 * extra. It shows the own rate with a percent or rupee mark and presets the type, unit and status
 * radio groups from the stored codes. onOkClick checks the entered value against the own rate,
 * writes value, type, unit and status into that same PackageDetail, and returns it with RESULT_OK.
 * onOkClick reads packageDetail directly, so it depends on onCreate having received the extra.
 */
package com.fennotro.other_services.create_package;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.m2recharge.R;

import app.core.AmountType;
import app.core.PackageDetail;
import app.core.PackageStatus;
import app.core.TypeCodes;
import app.core.ViewUtils;

import java.math.BigDecimal;

/**
 * Views are public fields bound once in onCreate. packageDetail is both the input and the returned
 * result, so every edit is made in place on the object read from the intent.
 */
public class EditCommission extends AppCompatActivity {

    public TextInputLayout commissionLayout, givenCommissionLayout;
    public TextInputEditText commissionInput, givenCommissionInput;
    public RadioButton commissionRadio, surchargeRadio, percentRadio, flatRadio, activeRadio, inactiveRadio;
    public Button okButton;

    /**
     * Set only when the launching intent has the "PackageDetails" extra; onOkClick updates its
     * type, isFlatPercent, status and commissionSurcharge fields before sending it back.
     */
    public PackageDetail packageDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_commission);

        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        commissionLayout = findViewById(R.id.txtIpCommission);
        commissionInput = findViewById(R.id.txtCommission);
        givenCommissionInput = findViewById(R.id.txtGivenCommission);
        commissionRadio = findViewById(R.id.rbCommission);
        surchargeRadio = findViewById(R.id.rbSurcharge);
        percentRadio = findViewById(R.id.rbPercent);
        flatRadio = findViewById(R.id.rbFlat);
        activeRadio = findViewById(R.id.rbActive);
        inactiveRadio = findViewById(R.id.rbDeactive);
        okButton = findViewById(R.id.btnOk);
        givenCommissionLayout = findViewById(R.id.txtIpGivenCommission);

        // Stays empty when selfFlatPercent matches neither PERCENT nor FLAT, so the own-rate field
        // then shows blank text.
        String commission = "";

        Intent intent = getIntent();
        if (intent.hasExtra("PackageDetails")) {
            packageDetail = (PackageDetail) intent.getSerializableExtra("PackageDetails");
            getSupportActionBar().setTitle(packageDetail.operatorName);

            // The own-rate hint follows selfType, while the given-rate hint further down follows
            // type, so the two fields can be labelled differently.
            if (packageDetail.selfType.equals(TypeCodes.COMMISSION.toString())) {
                commissionLayout.setHint(getResources().getString(R.string.commission));
            } else if (packageDetail.selfType.equals(TypeCodes.SURCHARGE.toString())) {
                commissionLayout.setHint(getResources().getString(R.string.surcharge));
            }

            if (packageDetail.selfFlatPercent.equals(AmountType.PERCENT.toString())) {
                // For selfCommission "2.5", a percent rate shows "2.5 %" and a flat rate shows the
                // rupee string followed by " 2.5". This text is for display only and is never
                // parsed back.
                commission = packageDetail.selfCommission + " %";
            } else if (packageDetail.selfFlatPercent.equals(AmountType.FLAT.toString())) {
                commission = getResources().getString(R.string.rupee) + " " + packageDetail.selfCommission;
            }
            commissionInput.setText(commission);

            // The given value is shown bare, with no unit mark, so onOkClick can parse this field
            // back as a number.
            givenCommissionInput.setText(packageDetail.commissionSurcharge);

            // When a stored code matches neither constant, no radio in that group is checked, and
            // onOkClick then stores "0" for that group.
            if (packageDetail.type.equals(TypeCodes.COMMISSION.toString())) {
                commissionRadio.setChecked(true);
                givenCommissionLayout.setHint(getResources().getString(R.string.given_commission));
            } else if (packageDetail.type.equals(TypeCodes.SURCHARGE.toString())) {
                surchargeRadio.setChecked(true);
                givenCommissionLayout.setHint(getResources().getString(R.string.given_surcharge));
            }

            if (packageDetail.isFlatPercent.equals(AmountType.PERCENT.toString())) {
                percentRadio.setChecked(true);
            } else if (packageDetail.isFlatPercent.equals(AmountType.FLAT.toString())) {
                flatRadio.setChecked(true);
            }

            if (packageDetail.status.equals(PackageStatus.ACTIVE.toString())) {
                activeRadio.setChecked(true);
            } else if (packageDetail.status.equals(PackageStatus.INACTIVE.toString())) {
                inactiveRadio.setChecked(true);
            }
        }

        ViewUtils.applyClickEffect(okButton);
    }

    public void onOkClick(View view) {
        BigDecimal commission, givenCommission;
        // The own rate is parsed from selfCommission rather than from commissionInput, whose text
        // carries a % or rupee mark and would not parse. A missing or non-numeric rate counts as
        // zero.
        try {
            commission = new BigDecimal(packageDetail.selfCommission);
        } catch (Exception e) {
            commission = BigDecimal.ZERO;
        }
        try {
            // Blank or non-numeric input becomes zero, so an empty field is validated and saved as
            // 0.
            givenCommission = new BigDecimal(givenCommissionInput.getText().toString().trim());
        } catch (Exception e) {
            givenCommission = BigDecimal.ZERO;
        }

        // "0" stands for neither radio being checked; that value then fails the selfType match
        // below and is accepted without a range check.
        String type = "0";
        if (commissionRadio.isChecked()) {
            type = TypeCodes.COMMISSION.toString();
        } else if (surchargeRadio.isChecked()) {
            type = TypeCodes.SURCHARGE.toString();
        }

        String isFlatPercent;
        if (percentRadio.isChecked()) {
            isFlatPercent = AmountType.PERCENT.toString();
        } else if (flatRadio.isChecked()) {
            isFlatPercent = AmountType.FLAT.toString();
        } else {
            isFlatPercent = "0";
        }

        // With the same type and unit as the own rate, a given commission may not exceed it
        // and a given surcharge may not fall below it.
        Boolean isValid = false;
        // Example: own rate COMMISSION, PERCENT, "2.5". Entering 3 with Commission and Percent
        // checked makes compareTo return 1, shows the error and keeps the screen open. Entering 2
        // passes. Switching to Flat skips the check entirely.
        if (packageDetail.selfType.equals(type) && packageDetail.selfFlatPercent.equals(isFlatPercent)) {
            if (type.equals(TypeCodes.COMMISSION.toString())) {
                if (givenCommission.compareTo(commission) == 1) {
                    isValid = false;
                    // The error is shown and focus is moved to the field without finishing, so the
                    // user can correct the value and press OK again.
                    givenCommissionInput.setError(getResources().getString(R.string.commission_message));
                    givenCommissionInput.requestFocus();
                } else {
                    isValid = true;
                }
            } else if (type.equals(TypeCodes.SURCHARGE.toString())) {
                if (givenCommission.compareTo(commission) == -1) {
                    isValid = false;
                    givenCommissionInput.setError(getResources().getString(R.string.surcharge_message));
                    givenCommissionInput.requestFocus();
                } else {
                    isValid = true;
                }
            } else {
                // The type matched selfType but is neither known code, so no bound applies.
                isValid = true;
            }
        } else {
            isValid = true;
        }

        if (isValid) {
            BigDecimal givenCommissionValue;
            try {
                givenCommissionValue = new BigDecimal(givenCommissionInput.getText().toString().trim());
            } catch (Exception e) {
                givenCommissionValue = BigDecimal.ZERO;
            }
            // stripTrailingZeros then toPlainString store "2.50" as "2.5" and keep "100" as "100"
            // rather than "1E+2". Blank input is saved as "0".
            packageDetail.commissionSurcharge = givenCommissionValue.stripTrailingZeros().toPlainString();

            // The radio groups are read again here rather than reusing type and isFlatPercent;
            // they give the same values, and "0" is stored for a group with nothing checked.
            String givenCommissionType = "0";
            if (commissionRadio.isChecked()) {
                givenCommissionType = TypeCodes.COMMISSION.toString();
            } else if (surchargeRadio.isChecked()) {
                givenCommissionType = TypeCodes.SURCHARGE.toString();
            }
            packageDetail.type = givenCommissionType;

            String givenIsFlatPercent;
            if (percentRadio.isChecked()) {
                givenIsFlatPercent = AmountType.PERCENT.toString();
            } else if (flatRadio.isChecked()) {
                givenIsFlatPercent = AmountType.FLAT.toString();
            } else {
                givenIsFlatPercent = "0";
            }
            packageDetail.isFlatPercent = givenIsFlatPercent;

            String status = "0";
            if (activeRadio.isChecked()) {
                status = PackageStatus.ACTIVE.toString();
            } else if (inactiveRadio.isChecked()) {
                status = PackageStatus.INACTIVE.toString();
            }
            packageDetail.status = status;

            // The edited detail goes back under the same "PackageDetails" key that onCreate read,
            // and setResult with RESULT_OK lets the caller's onActivityResult pick it up.
            Intent intent = new Intent(EditCommission.this, EditPackageDetails.class);
            intent.putExtra("PackageDetails", packageDetail);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Up navigation is routed through onBackPressed, so it behaves like the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
