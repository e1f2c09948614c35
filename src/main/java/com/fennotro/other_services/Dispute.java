/*
 * Takes a transaction id, prefilled from the TransactionID extra, and a reason, and posts both to
 * DISPUTE. The reply is parsed as JSON. Its message is shown either way, and the screen closes
 * only when its status equals the SUCCESS code.
 */
package com.fennotro.other_services;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.TransactionCodes;
import app.core.ViewUtils;
import app.util.FieldValidator;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raises a dispute on a transaction (the TransactionID extra, or typed) with a reason; the server
 * stores it against the transaction and the screen closes.
 */
public class Dispute extends AppCompatActivity implements ResponseListener {

    public EditText transactionIdField, reasonField;
    public Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispute);
        getSupportActionBar().setTitle(R.string.title_dispute);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        transactionIdField = findViewById(R.id.txtTransactionID);
        reasonField = findViewById(R.id.txtReason);
        submitButton = findViewById(R.id.btnSubmit);
        // The field stays editable, so the id sent is whatever the field holds at submit, not
        // necessarily the extra.
        transactionIdField.setText(getIntent().getStringExtra("TransactionID"));

        ViewUtils.applyClickEffect(submitButton);
    }

    public void onSubmitClick(View view) {
        // Only the reason is required; the transaction id is sent even when empty.
        if (FieldValidator.textEquals(reasonField, "")) {
            reasonField.setError(getResources().getString(R.string.please_enter_reason));
            reasonField.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            FieldValidator.putText(transactionIdField, params, "txn_id");
            FieldValidator.putText(reasonField, params, "reason");
            new ApiRequest2(this, this, ApiEndpoints.DISPUTE, params, this, true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject reply = new JSONObject(response);
                // Any status other than the SUCCESS code shows the server's message as an error
                // and keeps the form open.
                boolean stored = reply.getString("status").equals(TransactionCodes.SUCCESS.toString());
                AppUtils.showMessage(this, stored ? MessageType.SUCCESS : MessageType.ERROR, reply.getString("message"));
                if (stored) {
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
