/*
 * Validates and sends a return request from the return dialog. If the reason field equals the
 * empty string, an error message appears and the field gets focus. Otherwise the order id, product
 * details id, reason and amount go into the request data, which is posted to RETURN_ORDER_URL with
 * the holder as the response listener.
 */
package app.ui.listeners;

import android.view.View;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.util.FieldValidator;

import java.util.HashMap;

public class ReturnSubmitListener implements View.OnClickListener {
    public final ReturnDialogHolder holder;

    public ReturnSubmitListener(ReturnDialogHolder holder){
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Boolean isValid = true;
        // This is the only check; any reason that passes it goes straight into the request.
        if (FieldValidator.textEquals(holder.txtReason, "")) {
            FieldValidator.showMessage(holder.context, R.string.please_enter_reason, holder.context, MessageType.ERROR);
            isValid = false;
            holder.txtReason.requestFocus();
        }

        if(isValid) {
            HashMap<String, String> data = new HashMap<>();
            data.put("order_id", AppUtils.encode(holder.orderId));
            data.put("product_details_id", AppUtils.encode(holder.productDetailsId));
            // The reason is taken from the field through FieldValidator.putText under the key
            // reason, rather than from the holder's strings.
            FieldValidator.putText(holder.txtReason, data, "reason");
            data.put("amount", AppUtils.encode(holder.amount));
            new ApiRequest2(holder.context, holder.activity, ApiEndpoints.RETURN_ORDER_URL, data, holder, true).execute();
        }
    }
}
