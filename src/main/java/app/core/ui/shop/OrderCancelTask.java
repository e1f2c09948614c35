/*
 * Posts product_id to the url the caller gives. It passes the reply's review_id, rating, review
 * and date to the listener's showYourReview. ReviewSubmitTask uses it with MY_REVIEW_URL after a
 * review is saved. Nothing is sent until execute is called, and the listener is called only for a
 * reply without error that has all four keys.
 */
package app.core.ui.shop;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.ResponseListener;

/**
 * Despite its name, fetches the customer's own review of a product (MY_REVIEW_URL) for the
 * listener.
 */
public class OrderCancelTask implements ResponseListener {
    public Context context;
    public Activity activity;
    public String url, productId;
    public MyReviewListener listener;
    public Boolean showProgress;

    public OrderCancelTask(Context context, Activity activity, String url, String productId, MyReviewListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.productId = productId;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", AppUtils.encode(productId));
        new ApiRequest2(context, activity, url, params, this, showProgress).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // All four keys are read before the call, so a reply missing any one of them never
                // reaches the listener.
                listener.showYourReview(jsonObject.getString("review_id"), jsonObject.getString("rating"), jsonObject.getString("review"), jsonObject.getString("date"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
