/*
 * The request type comes from the intent and picks one of three labels. A button tap sends that
 * type as request_type through TransferRequest. Each reply code reaches onTransferResult and then
 * goes to showStatus. showStatus also handles the Response extra at start, so the first view and
 * every later reply are judged the same way.
 */
package com.fennotro.wallet.money_transfer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import java.util.HashMap;

import app.core.AppUtils;
import app.core.RequestType;
import app.core.TransactionCodes;
import app.core.TransferCallback;
import app.core.TransferRequest;
import app.core.ViewUtils;

/**
 * Sends the request to activate the services in the RequestType extra (TransferRequest) and shows
 * where it stands: the Response extra is the last reply code, UNKNOWN_STATUS before any.
 */
public class MoneyTransferRequest extends AppCompatActivity implements TransferCallback {
    public TextView requestTypeText, statusText;
    public Button sendRequestButton;
    /**
     * Boxed so that equals and toString can be used. It holds the int extra, or DMT_AND_AEPS when
     * the intent has none.
     */
    public Integer requestType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_request);

        requestTypeText = findViewById(R.id.tvRequestType);
        statusText = findViewById(R.id.tvStatus);
        sendRequestButton = findViewById(R.id.btnSendRequest);

        requestType = getIntent().getIntExtra("RequestType", RequestType.DMT_AND_AEPS);
        String services = getResources().getString(R.string.mt_dmt_and_aeps);
        // Any value other than DMT or AEPS, the default included, keeps the combined label. For
        // example, AEPS gives mt_aeps filled into mt_request_for.
        if (requestType.equals(RequestType.DMT)) {
            services = getResources().getString(R.string.dmt);
        } else if (requestType.equals(RequestType.AEPS)) {
            services = getResources().getString(R.string.mt_aeps);
        }
        requestTypeText.setText(getResources().getString(R.string.mt_request_for, services));
        // Without a Response extra this passes null. The equals call in showStatus then gives
        // false, so the prompt shows and the button stays.
        showStatus(getIntent().getStringExtra("Response"));

        sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                // The type is sent as its decimal digits, then encoded.
                params.put("request_type", AppUtils.encode(requestType.toString()));
                // The activity is passed in three roles, one of them the TransferCallback that
                // receives the reply.
                new TransferRequest(MoneyTransferRequest.this, MoneyTransferRequest.this, params, MoneyTransferRequest.this, true).submit();
            }
        });
        ViewUtils.applyClickEffect(sendRequestButton);
    }

    /**
     * A submitted request leaves nothing to send; any other code (TransferRequest has shown its
     * message) lets the request be sent again.
     */
    public void showStatus(String response) {
        // The constant's string is on the left, so a null response gives false rather than
        // throwing.
        if (TransactionCodes.TRANSFER_SUCCESS.toString().equals(response)) {
            statusText.setText(R.string.mt_request_submitted);
            sendRequestButton.setVisibility(View.GONE);
        } else {
            statusText.setText(R.string.mt_request_prompt);
        }
    }

    @Override
    public void onTransferResult(Boolean status, String response) {
        // The Boolean status is not used; only the reply code decides what shows.
        showStatus(response);
    }
}
