/*
 * Maps a Volley failure to a user message and reports it. A missing connection and a timeout each
 * get their own string, and every other error gets a generic one. The chosen message is both shown
 * as an error and returned, so callers can reuse the same text.
 */
package app.network.errors;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fennotro.m2recharge.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core.AppUtils;
import app.core.MessageType;

/**
 * Tells the user why a request failed and reports the failure with its endpoint.
 */
public class ErrorHelper {

    public static String showError(Context context, VolleyError error, String url) {
        String message;
        if (error instanceof NoConnectionError) {
            message = context.getResources().getString(R.string.no_internet_msg);
        } else if (error instanceof TimeoutError) {
            message = context.getResources().getString(R.string.request_timed_out);
        } else {
            message = context.getResources().getString(R.string.something_went_wrong);
        }
        // Logging the URL before recording the exception attaches the endpoint to that crash
        // report.
        FirebaseCrashlytics.getInstance().log(url);
        FirebaseCrashlytics.getInstance().recordException(error);
        AppUtils.showMessage(context, MessageType.ERROR, message);
        return message;
    }
}
