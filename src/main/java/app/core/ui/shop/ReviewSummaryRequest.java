/*
 * Turns the server's review-summary reply into a single count for a ReviewSummaryListener. Only
 * onResponse does any work: it ignores a reply flagged as an error and passes the reply's integer
 * "total" field to the listener. The product id, activity and progress flag are stored but not
 * read here.
 */
package app.core.ui.shop;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ResponseListener;

/**
 * Receives a product's review summary and tells the listener its total.
 */
public class ReviewSummaryRequest implements ResponseListener {
    public Context context;
    public Activity activity;
    public String productId;
    public ReviewSummaryListener listener;
    public Boolean showProgress;

    public ReviewSummaryRequest(Context context, Activity activity, String productId, ReviewSummaryListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.productId = productId;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                // If the reply has no integer "total", JSONException is thrown and the listener is
                // not called.
                listener.showReviewSummary(new JSONObject(response).getInt("total"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
