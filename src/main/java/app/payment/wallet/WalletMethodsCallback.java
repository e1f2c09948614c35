/*
 * Reads which payment-gateway methods the server allows (net banking, card, UPI, wallet) and
 * starts checkout with them for the stored amount. Each pgw_* field counts as enabled only when it
 * equals "1". The result reaches AddMoneyPG.openCheckout through a cast of the listener, so the
 * listener passed in must be an AddMoneyPG. A ClassCastException is not caught by the
 * JSONException handler.
 */
package app.payment.wallet;

import android.app.Activity;
import android.content.Context;

import com.fennotro.m2recharge.R;
import com.fennotro.wallet.AddMoneyPG;

import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletMethodsCallback implements ResponseListener {
    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public WalletPaymentListener listener;
    public String amount;

    public WalletMethodsCallback(Context context, Activity activity, String url, HashMap<String, String> params, WalletPaymentListener listener, Boolean showProgress, String amount) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.amount = amount;
    }

    @Override
    public void onResponse(String response, boolean isNetworkError) {
        // A network error shows no message and opens no checkout.
        if (!isNetworkError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing pgw_* field throws JSONException, which shows the generic error
                // instead of opening checkout.
                Boolean netbanking = jsonObject.getString("pgw_netbanking").equals(
                        String.valueOf(1));
                Boolean card = jsonObject.getString("pgw_card").equals(
                        String.valueOf(1));
                Boolean upi = jsonObject.getString("pgw_upi").equals(
                        String.valueOf(1));
                Boolean wallet = jsonObject.getString("pgw_wallet").equals(
                        String.valueOf(1));

                ((AddMoneyPG) listener).openCheckout(netbanking, card, upi, wallet, amount);
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showMessage(context, MessageType.ERROR, context.getResources().getString(R.string.something_went_wrong));
            }
        }
    }
}
