/*
 * Holds what a return request needs about one ordered product, along with the views of its
 * bottom-sheet dialog, and acts as the response listener for that request. The constructor only
 * stores the product values; the views and the dialog are assigned by the code that builds the
 * sheet. dialog has to be set before a successful reply arrives, because that reply dismisses it.
 * A reply with any other status shows an error message and leaves the sheet open.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.TransactionCodes;

import io.github.florent37.shapeofview.shapes.RoundRectView;

/**
 * The return dialog of one ordered product: what it returns, its views, and the server's answer
 * to the return request, shown as a message; a return that was taken closes the dialog.
 */
public class ReturnDialogHolder implements ResponseListener {
    public Context context;
    public Activity activity;
    /**
     * Every product value is kept as a string exactly as passed in, amount and quantity included;
     * nothing is parsed here.
     */
    public String orderId, productName, productVariant, quantity, productDetailsId, productImage, amount;
    public ImageView ivProductImage;
    public TextView tvProductName, tvProductVariant, tvQuantity, tvAmount;
    public EditText txtReason;
    public RoundRectView submit;
    /**
     * Assigned by the code that builds the sheet; if it is still null when a successful reply
     * arrives, the dismiss call throws.
     */
    public BottomSheetDialog dialog;

    public ReturnDialogHolder(Context context, Activity activity, String orderId, String productName, String productVariant, String quantity, String productDetailsId, String productImage, String amount) {
        this.context = context;
        this.activity = activity;
        this.orderId = orderId;
        this.productName = productName;
        this.productVariant = productVariant;
        this.quantity = quantity;
        this.productDetailsId = productDetailsId;
        this.productImage = productImage;
        this.amount = amount;
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only a status equal to the text of TransactionCodes.SUCCESS counts as a return
                // that was taken.
                boolean taken = jsonObject.getString("status").equals(TransactionCodes.SUCCESS.toString());
                AppUtils.showMessage(context, taken ? MessageType.SUCCESS : MessageType.ERROR, jsonObject.getString("message"));
                if (taken) {
                    dialog.dismiss();
                }
            } catch (JSONException e) {
                // A malformed reply, or one without status or message, is only printed; no message
                // is shown and the sheet stays open.
                e.printStackTrace();
            }
        }
    }
}
