/*
 * Shows one wallet transaction passed in by the caller and offers four actions on it: calling
 * support, sharing, raising a dispute, and retrying the recharge. onCreate reads the serialized
 * transaction from the intent and copies its fields into the views and into transaction,
 * transactionId and serviceType, which the click handlers read later. The support call first
 * checks the CALL_PHONE permission, then sends a SUPPORT API request whose reply arrives in
 * onResponse, which dials the first number listed. Retry picks a recharge screen from serviceType
 * and forwards the stored transaction fields as extras.
 */
package com.fennotro.wallet;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fennotro.m2recharge.R;
import com.fennotro.other_services.Dispute;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;

import app.util.FieldValidator;
import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.TransactionItem2;
import app.core.TransactionStatus;
import app.core.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistoryDetails extends AppCompatActivity implements ResponseListener {

    public ImageView operatorImage;
    public TextView statusView, numberView, amountView, operatorView, dateView, transactionIdView, errorView, operatorReferenceView;
    public LinearLayout supportCallLayout, shareLayout, disputeLayout, buttonLayout;
    public AppCompatButton retryButton;
    /**
     * Set only when the launching intent carries both "Transaction" and "isReportView"; otherwise
     * it stays null, as does serviceType, and onRetryClick reads both.
     */
    public TransactionItem2 transaction;
    public String serviceType;
    /**
     * Starts empty, so sharing or disputing without a loaded transaction sends an empty ID rather
     * than null.
     */
    public String transactionId="";

    /**
     * Makes the action-bar up arrow behave like the back button, which closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history_details);
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorImage = findViewById(R.id.ivOperator);
        statusView = findViewById(R.id.tvStatus);
        numberView = findViewById(R.id.tvNumber);
        amountView = findViewById(R.id.tvAmount);
        operatorView = findViewById(R.id.tvOperator);
        dateView = findViewById(R.id.tvDate);
        transactionIdView = findViewById(R.id.tvTransactionID);
        operatorReferenceView = findViewById(R.id.tvOperatorReference);
        errorView = findViewById(R.id.tvError);
        supportCallLayout = findViewById(R.id.support_call_layout);
        shareLayout = findViewById(R.id.share_layout);
        disputeLayout = findViewById(R.id.dispute_layout);
        retryButton = findViewById(R.id.btnRetry);
        buttonLayout = findViewById(R.id.button_layout);

        Intent intent = getIntent();
        // Both extras must be present; if either is missing, the views keep their layout defaults
        // and no transaction fields are stored.
        if (intent.hasExtra("Transaction") && intent.hasExtra("isReportView")) {
            transaction = (TransactionItem2) intent.getSerializableExtra("Transaction");
            // A true value hides the retry button and its layout, so a transaction opened as a
            // report cannot be retried from here; the default of false leaves them visible.
            Boolean isReportView = intent.getBooleanExtra("isReportView", false);
            if (isReportView) {
                retryButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }
            transactionId = transaction.transactionId;
            numberView.setText(transaction.number);
            amountView.setText(transaction.amount);
            transactionIdView.setText(FieldValidator.newBuilder("Tx. ID ").append(transaction.transactionId).toString());
            dateView.setText(transaction.date);
            operatorView.setText(transaction.operator);
            AppUtils.setOperatorImage(this, operatorImage, transaction.operatorImage);

            // The status string is compared with each TransactionStatus name in turn, and each
            // match sets one colour for both the status label and the transaction ID, plus a
            // matching badge background; for example, FAILED gives red text on red_background. A
            // status that matches none of the five keeps the layout's default look.
            if (transaction.status.equals(TransactionStatus.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
                statusView.setBackground(getDrawable(R.drawable.green_background));
                transactionIdView.setTextColor(getResources().getColor(R.color.green));
            } else if (transaction.status.equals(TransactionStatus.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
                statusView.setBackground(getDrawable(R.drawable.red_background));
                transactionIdView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            } else if (transaction.status.equals(TransactionStatus.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
                statusView.setBackground(getDrawable(R.drawable.yellow_background));
                transactionIdView.setTextColor(getResources().getColor(R.color.yellow));
            } else if (transaction.status.equals(TransactionStatus.REFUND.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusView.setText(R.string.refund);
                statusView.setBackground(getDrawable(R.drawable.blue_background));
                transactionIdView.setTextColor(getResources().getColor(R.color.blue));
            } else if (transaction.status.equals(TransactionStatus.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
                statusView.setBackground(getDrawable(R.drawable.gray_background));
                transactionIdView.setTextColor(getResources().getColor(R.color.gray));
            }

            operatorReferenceView.setText(transaction.operatorReference);
            errorView.setText(transaction.error);

            serviceType = transaction.serviceType;
        }

        ViewUtils.applyClickEffect(supportCallLayout, shareLayout, disputeLayout, retryButton);
    }

    /**
     * With CALL_PHONE already granted, this asks the SUPPORT endpoint for the number right away,
     * using an empty parameter map; otherwise it requests the permission and the flow resumes in
     * onRequestPermissionsResult. Because this activity is passed as the listener, the reply lands
     * in onResponse.
     */
    public void onSupportCallClick(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE);
            String[] callPermission = {Manifest.permission.CALL_PHONE};
            // 6479 is the request code for the CALL_PHONE permission
            if (showRationale) {
                ActivityCompat.requestPermissions(this, callPermission, 6479);
            } else {
                ActivityCompat.requestPermissions(this, callPermission, 6479);
            }
        } else {
            new ApiRequest2(this, this, ApiEndpoints.SUPPORT, new HashMap<>(), this, true).execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 6479 is handled; any other code passes through the switch without
        // effect.
        switch (requestCode) {
            case 6479 :
                // An empty grantResults array, which Android returns when the permission request
                // is interrupted, is treated the same as a denial and shows the permission_denied
                // message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new ApiRequest2(this, this, ApiEndpoints.SUPPORT, new HashMap<>(), this, true).execute();
                } else {
                    AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Only a successful reply is acted on; when the error flag is set, this method does
        // nothing.
        if (!error) {
            try {
                JSONObject jObject = new JSONObject(response);
                // A missing "customer_support" key throws JSONException, so no call is made and
                // the user is told.
                String supportNumber = jObject.getString("customer_support");
                // When several numbers come back comma-separated, only the first is dialled. For
                // example, "1800123, 1800456" splits and trims to "1800123".
                if (supportNumber.contains(",")) {
                    String[] parts = supportNumber.split(",");
                    supportNumber = parts[0].trim();
                }
                // The value is dialled with +91 put in front, so it is expected to arrive without
                // a country code; for example, 1800123 becomes tel:+911800123. ACTION_CALL places
                // the call directly, which is why CALL_PHONE had to be granted before the request.
                Uri number = Uri.parse("tel:" + "+91" + supportNumber);
                Intent callIntent = new Intent(Intent.ACTION_CALL, number);
                startActivity(callIntent);
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
            }
        }
    }

    /**
     * Builds the text from what the views currently show, so the status line uses the localized
     * label set in onCreate, while the ID comes from transactionId. The result reads like "Number:
     * …\n<operator>\nStatus: …\nAmount: <rupee> …\nTx. ID.: …\nOp. Ref.: …".
     */
    public void onShareClick(View view) {
        String message = FieldValidator.newBuilder("Number: ").append(numberView.getText().toString().trim()).append("\n")
                .append(operatorView.getText().toString().trim()).append("\nStatus: ")
                .append(statusView.getText().toString().trim()).append("\nAmount: ").append(getResources().getString(R.string.rupee)).append(" ")
                .append(amountView.getText().toString().trim()).append("\nTx. ID.: ").append(transactionId).append("\nOp. Ref.: ")
                .append(operatorReferenceView.getText().toString().trim()).toString();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        // Wrapping the intent in a chooser shows the app picker, titled share_to, every time
        // instead of using a saved default app.
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_to)));
    }

    /**
     * Maps serviceType to a recharge screen and passes only the extras that screen reads. The
     * mobile screen also gets ServiceType, Circle and CircleID. Electricity gets the operator
     * under "Provider" and no amount. Matching is exact and case-sensitive, so "GAS" matches but
     * "Gas" does not, and any unlisted type returns without opening anything.
     */
    public void onRetryClick(View view) {
        Intent intent = null;

        if (serviceType.equals("Prepaid-Mobile") || serviceType.equals("Postpaid-Mobile")) {
            intent = new Intent(this, MobileActivity.class);
            intent.putExtra("ServiceType", serviceType);
            intent.putExtra("Number", transaction.number);
            intent.putExtra("Operator", transaction.operator);
            intent.putExtra("Circle", transaction.circle);
            intent.putExtra("Amount", transaction.amount);
            intent.putExtra("OperatorID", transaction.operatorId);
            intent.putExtra("CircleID", transaction.circleId);
        } else if (serviceType.equals("DTH")) {
            intent = new Intent(this, DTHActivity.class);
            intent.putExtra("Number", transaction.number);
            intent.putExtra("Operator", transaction.operator);
            intent.putExtra("Amount", transaction.amount);
            intent.putExtra("OperatorID", transaction.operatorId);
        } else if (serviceType.equals("Landline")) {
            intent = new Intent(this, Landline.class);
            intent.putExtra("Number", transaction.number);
            intent.putExtra("Operator", transaction.operator);
            intent.putExtra("Amount", transaction.amount);
            intent.putExtra("OperatorID", transaction.operatorId);
        } else if (serviceType.equals("Electricity")) {
            intent = new Intent(this, Electricity.class);
            intent.putExtra("Number", transaction.number);
            intent.putExtra("Provider", transaction.operator);
            intent.putExtra("OperatorID", transaction.operatorId);
        } else if (serviceType.equals("GAS")) {
            intent = new Intent(this, Gas.class);
            intent.putExtra("Number", transaction.number);
            intent.putExtra("Operator", transaction.operator);
            intent.putExtra("Amount", transaction.amount);
            intent.putExtra("OperatorID", transaction.operatorId);
        } else if (serviceType.equals("Insurance")) {
            intent = new Intent(this, Insurance.class);
            intent.putExtra("Number", transaction.number);
            intent.putExtra("Operator", transaction.operator);
            intent.putExtra("Amount", transaction.amount);
            intent.putExtra("OperatorID", transaction.operatorId);
        } else {
            return;
        }

        startActivity(intent);
    }

    /**
     * Passes the stored transactionId to the dispute screen under "TransactionID"; the ID is empty
     * when no transaction was loaded.
     */
    public void onDisputeClick(View view) {
        Intent intent = new Intent(this, Dispute.class);
        intent.putExtra("TransactionID", transactionId);
        startActivity(intent);
    }
}
