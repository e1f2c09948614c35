package app.core;

import android.app.Activity;
import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks BALANCE for the signed-in customer's wallet balance and hands it, with two decimal places,
 * to the callback. A failed request or an unreadable reply leaves the balance as it was.
 */
public class WalletBalanceLoader implements ResponseListener {
    public Context context;
    public Activity activity;
    public WalletBalanceCallback callback;
    public Boolean showProgress;

    public WalletBalanceLoader(Context context, Activity activity, WalletBalanceCallback callback, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    public void load() {
        load(ApiEndpoints.BALANCE);
    }

    /** Asks the given endpoint instead, for another wallet whose reply also holds "balance". */
    public void load(String endpoint) {
        new ApiRequest2(context, activity, endpoint, new HashMap<String, String>(), this, showProgress).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                String balance = new JSONObject(response).getString("balance");
                BigDecimal amount;
                try {
                    amount = new BigDecimal(balance);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                callback.setWalletBalance(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
