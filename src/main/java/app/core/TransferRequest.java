/*
 * Submits a transfer and maps the server's plain-text status code to a result. submit posts the
 * stored params to the transfer endpoint through ApiRequest2, with itself as the listener.
 * onResponse compares the body with the string form of TransactionCodes constants. For some
 * failures it shows an error message, then it calls TransferCallback.onTransferResult.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import com.fennotro.m2recharge.R;

import java.util.HashMap;

public class TransferRequest implements ResponseListener {
    public Context context;
    public Activity activity;
    public TransferCallback handler;
    public HashMap<String, String> params;

    public TransferRequest(
            Context context,
            Activity activity,
            HashMap<String, String> params,
            TransferCallback handler,
            Boolean reload
            ) {
        this.context = context;
        this.handler = handler;
        this.activity = activity;
        this.params = params;
    }

    public void submit() {
        ApiRequest2 request = new ApiRequest2(
                context,
                activity,
                ApiEndpoints.TRANSFER,
                params,
                this,
                true
        );
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // The body must equal a code exactly, e.g. "1" for TRANSFER_SUCCESS; surrounding
        // whitespace or extra text matches no branch. An error response, or a body matching none
        // of the five codes, leaves the handler uncalled.
        if(!error) {
            // Codes checked, as traced through TransactionCodes: 1 success, 2 transfer failed, 3
            // unknown status, 4 charges not found, 5 low balance.
            if (response.equals(TransactionCodes.TRANSFER_SUCCESS.toString())) {
                handler.onTransferResult(true, response);
            } else if (response.equals(TransactionCodes.TRANSFER_FAILED.toString())) {
                // The message is shown before the handler runs, so the user is told of the failure
                // before the handler reacts.
                AppUtils.showMessage(
                        context,
                        MessageType.ERROR,
                        context
                                .getResources()
                                .getString(R.string.failed_to_submit_money_transfer_service_request)
                );
                handler.onTransferResult(false, response);
            } else if (response.equals(TransactionCodes.UNKNOWN_STATUS.toString())) {
                // An unknown status reports failure without showing a message, leaving any display
                // to the handler.
                handler.onTransferResult(false, response);
            } else if (response.equals(TransactionCodes.CHARGES_NOT_FOUND.toString())) {
                AppUtils.showMessage(
                        context,
                        MessageType.ERROR,
                        context
                                .getResources()
                                .getString(R.string.charges_not_found)
                );
                handler.onTransferResult(false, response);
            } else if (response.equals(TransactionCodes.LOW_BALANCE.toString())) {
                AppUtils.showMessage(
                        context,
                        MessageType.ERROR,
                        context
                                .getResources()
                                .getString(R.string.low_wallet_balance)
                );
                handler.onTransferResult(false, response);
            }
        }
    }
}
