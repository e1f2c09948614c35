package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.AppUtils;
import app.core.MessageType;
import app.util.FieldValidator;

/**
 * Asks for the PIN that ChangePIN keeps, encoded, in pin_pref under "pin". Opened with isRecharge
 * by a payment screen, the right PIN goes back to it as Status true; opened without it (the
 * server asked for the PIN), the right PIN returns to the screen that opened it. A wrong PIN only
 * shows its message.
 */
public class EnterPIN extends AppCompatActivity {

    public EditText pinInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_p_i_n);
        pinInput = findViewById(R.id.txtPIN);
    }

    public void onSubmitClick(View view) {
        String pin = AppUtils.decode(getSharedPreferences("pin_pref", MODE_PRIVATE).getString("pin", ""));
        if (FieldValidator.textEquals(pinInput, "")) {
            pinInput.setError(getResources().getString(R.string.recharge_please_enter_pin));
            pinInput.requestFocus();
        } else if (!FieldValidator.textEquals(pinInput, pin)) {
            pinInput.setText("");
            AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.recharge_wrong_pin));
        } else {
            if (getIntent().getBooleanExtra("isRecharge", false)) {
                Intent intent = new Intent();
                intent.putExtra("Status", true);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }
}
