/*
 * Sends the given parameters to the given URL through ApiRequest2 and registers itself as that
 * request's response listener, so the reply comes back to onResponse. There, Review.parseList
 * parses a non-error reply and the resulting list goes to the ReviewsListener. Error replies and
 * parse failures never reach the listener.
 */
package app.core.ui.shop;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;

import java.util.HashMap;

import app.core.ApiRequest2;
import app.core.ResponseListener;

/**
 * Posts a reviews request (product_id, offset) and hands the page of reviews to the listener.
 */
public class ReviewsRequest implements ResponseListener {
    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public ReviewsListener listener;
    public Boolean showProgress;

    public ReviewsRequest(Context context, Activity activity, String url, HashMap<String, String> params, ReviewsListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    public void execute() {
        // The params map is passed on exactly as the caller built it; nothing is added or encoded
        // here, unlike WishlistTask, which encodes its own values.
        new ApiRequest2(context, activity, url, params, this, showProgress).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                listener.showReviews(Review.parseList(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
