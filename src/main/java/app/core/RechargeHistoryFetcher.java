/*
 * Fetches recharge history and turns it into display-ready rows. load posts the caller's params to
 * the recharge-history endpoint via ApiRequest2, with reload false and itself as listener.
 * onResponse reads a JSON array, normalises the amount and date of each entry, and hands a list of
 * string maps to HistoryListener.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeHistoryFetcher implements ResponseListener {

    public Context context;
    public Activity activity;
    public HistoryListener listener;
    public HashMap<String, String> params;

    public RechargeHistoryFetcher(Context context, Activity activity, HistoryListener listener, HashMap<String, String> params) {
        this.context = context;
        this.listener = listener;
        this.params = params;
        this.activity = activity;
    }

    public void load() {
        ApiRequest2 request =
                new ApiRequest2(
                        context,
                        activity,
                        ApiEndpoints.RECHARGE_HISTORY,
                        params,
                        this,
                        false
                );
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // On an error response the listener is not called at all.
        if(!error) {
            ArrayList<HashMap<String, String>> listItems = new ArrayList<>();

            try {
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0;i < jsonArray.length();i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String rechargeOperatorId = jsonObject.getString("operator_id");
                    String rechargeOperator = jsonObject.getString("operator_name");
                    String rechargeNumber = jsonObject.getString("number");
                    String rechargeAmount = jsonObject.getString("recharge_amount");
                    String rechargeDate = jsonObject.getString("recharge_date");
                    String rechargeStatus = jsonObject.getString("status");
                    String rechargeId = jsonObject.getString("recharge_id");
                    String rechargeOperatorImage = jsonObject.getString("icon");

                    // A non-numeric amount falls back to zero. Trailing zeros are stripped, and
                    // toPlainString avoids exponent form: "100.50" gives "100.5", and "200.00"
                    // strips to 2E+2 but prints as "200".
                    BigDecimal rechargeAmountAsNum = BigDecimal.ZERO;
                    try {
                        rechargeAmountAsNum = new BigDecimal(rechargeAmount);
                    } catch (Exception err) { }

                    rechargeAmount = rechargeAmountAsNum.stripTrailingZeros().toPlainString();

                    // Converts a 24-hour timestamp into a day-first 12-hour form with an AM/PM
                    // marker, so hour 14 shows as 02 PM. An unparseable date throws and stops the
                    // loop.
                    String formattedDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rechargeDate));

                    // Output keys differ from the JSON ones: operator_name becomes "operator",
                    // recharge_amount "amount", recharge_date "date" and icon "operator_image".
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("operator_id", rechargeOperatorId);
                    map.put("operator", rechargeOperator);
                    map.put("number", rechargeNumber);
                    map.put("amount", rechargeAmount);
                    map.put("date", formattedDate);
                    map.put("status", rechargeStatus);
                    map.put("recharge_id", rechargeId);
                    map.put("operator_image", rechargeOperatorImage);

                    listItems.add(map);
                }
            } catch (Exception err) {
                // Any failure, such as a missing key or bad date, ends parsing, yet the listener
                // still gets the rows built so far. An empty or invalid array yields an empty
                // list.
                err.printStackTrace();
            }

            listener.onHistoryLoaded(listItems);
        }
    }
}
