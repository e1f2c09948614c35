/*
 * Base activity for the payment forms: each subclass calls setUp from onCreate with its layout and
 * service, then supplies readForm, resetListener and historyListener. A Pay click clears the
 * payment map, requires an operator, lets readForm fill and check its fields, adds operator and
 * promo code, and then sends at once or first goes through EnterPIN. onActivityResult handles both
 * the operator picker and the PIN reply, and onResponse turns the server's reply code into a
 * dialog or a message. refresh starts the history and balance loaders with this activity as their
 * listener; onHistoryLoaded and setWalletBalance fill the screen.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.EnterPIN;
import com.fennotro.m2recharge.R;

import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.HistoryListener;
import app.core.MessageType;
import app.core.RechargeHistoryFetcher;
import app.core.ResponseListener;
import app.core.TransactionCodes;
import app.core.TransactionStatus;
import app.core.ViewUtils;
import app.core.WalletBalanceCallback;
import app.core.WalletBalanceLoader;
import app.util.FieldValidator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the mobile, landline and insurance forms share, on the pattern of DTHActivity: the wallet
 * balance, the operator picked through SelectOperator (result 9876), the PIN gate (EnterPIN,
 * result 9874), the payment sent to the service's endpoint as "<prefix>_number",
 * "<prefix>_operator", "<prefix>_amount", promocode_id and checkToken, its reply code shown as
 * DTHActivity shows a recharge's, and the recent payments of the service.
 */
public abstract class PaymentForm extends AppCompatActivity implements ResponseListener, HistoryListener, WalletBalanceCallback {

    public TextView balanceView, operatorIdView;
    public EditText operatorInput;
    public LinearLayout recentRechargeLayout;
    /** The service's name (as SelectOperator and EnterPIN take it) and its id (as RECHARGE_HISTORY takes it). */
    public String serviceType, serviceId, prefix, url;
    /**
     * Rebuilt on every Pay click; after a send it still holds the sent values, which onResponse
     * reads back for the dialog.
     */
    public HashMap<String, String> payment = new HashMap<>();

    /** Checks the form's own fields, each wrong one with its message, and puts them in payment. */
    public abstract boolean readForm();

    /**
     * Gives the click handler for the OK button of the submitted dialog, and receives that dialog.
     */
    public abstract View.OnClickListener resetListener(AlertDialog dialog);

    /**
     * Gives the click handler for one recent-payment row, built from that row's status and
     * recharge_id.
     */
    public abstract View.OnClickListener historyListener(String status, String rechargeId);

    /**
     * Call from the subclass's onCreate after super.onCreate and before it looks up its own views,
     * since this sets the content view; the layout must hold tvWalletBalance, txtOperator,
     * txtOperatorID, recent_recharge_layout and btnPay.
     */
    public void setUp(int layout, int title, String serviceType, String serviceId, String prefix, String url) {
        setContentView(layout);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.prefix = prefix;
        this.url = url;

        balanceView = findViewById(R.id.tvWalletBalance);
        operatorInput = findViewById(R.id.txtOperator);
        operatorIdView = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaymentForm.this, SelectOperator.class);
                intent.putExtra("ServiceType", PaymentForm.this.serviceType);
                // 9876 is matched in onActivityResult, which copies the returned OperatorID and
                // OperatorName into the form.
                startActivityForResult(intent, 9876);
            }
        });
        ViewUtils.applyClickEffect(operatorInput, findViewById(R.id.btnPay));

        Intent intent = getIntent();
        if (intent.hasExtra("Operator") && intent.hasExtra("OperatorID")) {
            operatorInput.setText(intent.getStringExtra("Operator"));
            operatorIdView.setText(intent.getStringExtra("OperatorID"));
        }
        // Runs at the end of setUp, so the first balance and history loads start before the
        // subclass has found its own views.
        refresh();
    }

    /** Loads the wallet balance and the recent payments again. */
    public void refresh() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppUtils.encode(serviceId));
        new RechargeHistoryFetcher(this, this, this, params).load();
        new WalletBalanceLoader(this, this, this, false).load();
    }

    public void onFormCleared() {
        // Same as refresh, so the balance and recent payments load again each time a form reports
        // it was cleared.
        refresh();
    }

    /** Shows the message on the field and moves there unless ok holds. */
    public boolean require(boolean ok, TextView field, int message) {
        // Callers chain require with ||, so only the first failing field gets marked and focused.
        if (!ok) {
            field.setError(getResources().getString(message));
            field.requestFocus();
        }
        return ok;
    }

    /** The field's amount; text that is not a number counts as 0. */
    public static double amountOf(TextView field) {
        // An empty field also gives 0, since Double.parseDouble("") throws NumberFormatException;
        // "12.5" gives 12.5 and "-3" gives -3, which the forms' > 0 checks reject.
        try {
            return Double.parseDouble(FieldValidator.getText(field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void onPayClick(View view) {
        // Starting from an empty map drops keys left over from an earlier attempt.
        payment = new HashMap<>();
        // The operator is checked before readForm, so a missing operator shows only the warning
        // and no field errors.
        if (FieldValidator.textEquals(operatorIdView, "")) {
            AppUtils.showMessage(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
        } else if (readForm()) {
            FieldValidator.putText(operatorIdView, payment, prefix + "_operator");
            payment.put("promocode_id", AppUtils.encode(""));
            // validate_pin in the pin_pref preferences decides the path; false or unset sends at
            // once with checkToken "0".
            if (getSharedPreferences("pin_pref", MODE_PRIVATE).getBoolean("validate_pin", false)) {
                Intent intent = new Intent(this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", serviceType);
                // The payment map stays as built here until EnterPIN returns; if it returns
                // anything but RESULT_OK with Status true, nothing is sent.
                startActivityForResult(intent, 9874);
            } else {
                pay("0");
            }
        }
    }

    /** checkToken is "1" after the PIN was typed right, "0" when no PIN is asked. */
    public void pay(String checkToken) {
        payment.put("checkToken", AppUtils.encode(checkToken));
        new ApiRequest2(this, this, url, payment, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (error) {
            return;
        }
        // Only REQUEST_SUBMITTED opens the dialog, showing the number and amount decoded from the
        // map that was sent and the operator name as displayed.
        if (response.equals(TransactionCodes.REQUEST_SUBMITTED.toString())) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
            ((TextView) view.findViewById(R.id.tvTitle)).setText(serviceId.equals("1") ? R.string.recharge_request_submitted : R.string.bill_payment_request_submitted);
            ((TextView) view.findViewById(R.id.tvNumber)).setText(AppUtils.decode(payment.get(prefix + "_number")));
            ((TextView) view.findViewById(R.id.tvOperatorCircle)).setText(FieldValidator.getText(operatorInput));
            ((TextView) view.findViewById(R.id.tvAmount)).setText(getResources().getString(R.string.rupee) + " " + AppUtils.decode(payment.get(prefix + "_amount")));
            // Not cancelable, so back and outside taps do nothing; the OK button with the
            // resetListener handler is the way out.
            AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setView(view).create();
            // The window's own background is made transparent, so only what dialog_view draws
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            View okButton = view.findViewById(R.id.btnOk);
            okButton.setOnClickListener(resetListener(dialog));
            ViewUtils.applyClickEffect(okButton);
            return;
        }
        // codes and messages are parallel arrays: the code at index i shows the message at index
        // i, so LOW_BALANCE at index 1 shows your_balance_is_low. A reply matching none of them
        // shows nothing.
        Integer[] codes = {TransactionCodes.SERVICE_NOT_ACTIVE, TransactionCodes.LOW_BALANCE, TransactionCodes.INVALID_AMOUNT, TransactionCodes.TRY_LATER,
                TransactionCodes.CIRCLE_NOT_ACTIVE, TransactionCodes.OPERATOR_NOT_ACTIVE, TransactionCodes.SYSTEM_ERROR, TransactionCodes.SYSTEM_DOWN, TransactionCodes.SERVICE_DOWN};
        int[] messages = {R.string.service_not_active, R.string.your_balance_is_low, R.string.please_enter_valid_amount, R.string.try_after_sometime,
                R.string.circle_not_active, R.string.operator_not_active, R.string.system_error_please_contact_admin, R.string.system_down, R.string.service_down};
        for (int i = 0; i < codes.length; i++) {
            if (response.equals(codes[i].toString())) {
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(messages[i]));
            }
        }
    }

    @Override
    public void onHistoryLoaded(ArrayList<HashMap<String, String>> rows) {
        Integer[] statuses = {TransactionStatus.SUCCESS, TransactionStatus.FAILED, TransactionStatus.PENDING, TransactionStatus.REFUND, TransactionStatus.REQUEST};
        int[] texts = {R.string.success, R.string.failed, R.string.pending, R.string.refund, R.string.request};
        int[] colors = {R.color.green, android.R.color.holo_red_dark, R.color.yellow, R.color.blue, R.color.gray};
        // Cleared first, so each refresh replaces the rows instead of adding to them.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < rows.size(); i++) {
            // A divider goes before every row but the first, so n rows get n - 1 dividers.
            if (i > 0) {
                recentRechargeLayout.addView(LayoutInflater.from(this).inflate(R.layout.divider, null));
            }
            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            HashMap<String, String> row = rows.get(i);
            AppUtils.loadImage(this, view.findViewById(R.id.ivOperator), row.get("operator_image"));
            ((TextView) view.findViewById(R.id.tvNumber)).setText(row.get("number"));
            ((TextView) view.findViewById(R.id.tvRechargeAmount)).setText(row.get("amount"));
            ((TextView) view.findViewById(R.id.tvRechargeDate)).setText(row.get("date"));
            TextView statusView = view.findViewById(R.id.tvStatus);
            // statuses, texts and colors are parallel: a status equal to REFUND's string takes the
            // refund text in blue. A status matching none keeps the layout's own text and color.
            for (int j = 0; j < statuses.length; j++) {
                if (row.get("status").equals(statuses[j].toString())) {
                    statusView.setTextColor(getResources().getColor(colors[j]));
                    statusView.setText(texts[j]);
                }
            }
            view.setOnClickListener(historyListener(row.get("status"), row.get("recharge_id")));
            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    @Override
    public void setWalletBalance(String balance) {
        balanceView.setText(balance);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OperatorID and OperatorName are the extras SelectOperator sets before it finishes; a
        // cancelled pick leaves the form unchanged. The PIN branch sends the map built in
        // onPayClick with checkToken "1".
        if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            operatorIdView.setText(data.getStringExtra("OperatorID"));
            operatorInput.setText(data.getStringExtra("OperatorName"));
        } else if (requestCode == 9874 && resultCode == RESULT_OK && data != null && data.getBooleanExtra("Status", false)) {
            pay("1");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
