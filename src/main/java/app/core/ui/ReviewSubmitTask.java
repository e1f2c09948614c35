/*
 * Posts an edited review of a product to SUBMIT_REVIEW_URL and handles the reply in onResponse.
 * The reply's status decides whether the server's message is shown as success or error. On
 * success, when the activity is a MyReviewListener, an OrderCancelTask fetches the review again
 * from MY_REVIEW_URL and delivers it to that activity's showYourReview. Nothing is sent until
 * execute is called.
 */
package app.core.ui;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.TransactionCodes;
import app.core.ui.shop.MyReviewListener;
import app.core.ui.shop.OrderCancelTask;

/**
 * Saves the customer's edited review of a product, shows the server's message and, when saved,
 * asks for the review again so the screen shows what the server now holds.
 */
public class ReviewSubmitTask implements ResponseListener {
    public Context context;
    public Activity activity;
    public Boolean showProgress;
    public String rating, review, productId, reviewId;

    public ReviewSubmitTask(Context context, Activity activity, Boolean showProgress, String rating, String review, String productId, String reviewId) {
        this.context = context;
        this.activity = activity;
        this.showProgress = showProgress;
        this.rating = rating;
        this.review = review;
        this.productId = productId;
        this.reviewId = reviewId;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        // Each field goes through AppUtils.encode, keyed by the server's form names.
        params.put("product_id", AppUtils.encode(productId));
        params.put("review_id", AppUtils.encode(reviewId));
        params.put("rating", AppUtils.encode(rating));
        params.put("review", AppUtils.encode(review));
        new ApiRequest2(context, activity, ApiEndpoints.SUBMIT_REVIEW_URL, params, this, showProgress).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A review counts as saved only when status equals the text of
                // TransactionCodes.SUCCESS. A missing status or message throws JSONException, and
                // then no message is shown.
                boolean saved = jsonObject.getString("status").equals(TransactionCodes.SUCCESS.toString());
                AppUtils.showMessage(context, saved ? MessageType.SUCCESS : MessageType.ERROR, jsonObject.getString("message"));
                // The refresh runs without a progress indicator. It is skipped when the activity
                // is not a MyReviewListener, and the screen then keeps what it showed.
                if (saved && activity instanceof MyReviewListener) {
                    new OrderCancelTask(context, activity, ApiEndpoints.MY_REVIEW_URL, productId, (MyReviewListener) activity, Boolean.FALSE).execute();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
