/*
 * Requests the money-transfer account and turns its six string flags into booleans for a
 * BalanceCallback; the fetcher is itself the listener for its own request.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the money-transfer account's transfer flags, each "1" when enabled, and hands them to
 * the callback.
 */
public class DmtAccountFetcher implements ResponseListener {
    public Context context;
    public Activity activity;
    public BalanceCallback callback;

    public DmtAccountFetcher(Context context, Activity activity, BalanceCallback callback) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
    }

    public void fetch() {
        // With empty params only the session fields from AppUtils.requestParams are sent, and no
        // progress dialog is shown.
        new ApiRequest2(context, activity, ApiEndpoints.DMT_ACCOUNT, new HashMap<String, String>(), this, false).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only "1" counts as enabled; "0" or any other value gives false. A missing key
                // throws, and then the callback is not called, the same as for network errors.
                callback.onTransferFlagsChanged(jsonObject.getString("bbps").equals("1"),
                        jsonObject.getString("utility").equals("1"),
                        jsonObject.getString("air").equals("1"),
                        jsonObject.getString("money").equals("1"),
                        jsonObject.getString("credit").equals("1"),
                        jsonObject.getString("debit").equals("1"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
