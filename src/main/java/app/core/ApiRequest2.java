/*
 * Sends one POST form request through the shared Volley queue and reports back through a
 * ResponseListener. execute builds the form with AppUtils.requestParams, so the session fields are
 * added and the keys encoded, while caller values must already be encoded. The reply body is
 * Base64-decoded before the listener sees it; a network failure instead gives the listener
 * ErrorHelper's result with error set to true. The optional progress dialog is held in a field
 * that the inner listener closes before either outcome is handled.
 */
package app.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fennotro.m2recharge.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.shreyaspatil.MaterialDialog.MaterialDialog;
import com.shreyaspatil.MaterialDialog.model.DialogButton;

import java.util.HashMap;
import java.util.Map;

import app.network.errors.ErrorHelper;

/**
 * Posts a form to the server, as app.core.ApiRequest does, and hands the decoded reply to the
 * listener; with showProgress a progress dialog covers the screen meanwhile.
 */
public class ApiRequest2 {
    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public ResponseListener listener;
    public Boolean showProgress;
    public ProgressDialog progressDialog;

    public ApiRequest2(Context context, Activity activity, String url, HashMap<String, String> params, ResponseListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    public void execute() {
        // Without a live activity no dialog is made, so progressDialog stays null and
        // dismissProgress does nothing.
        if (showProgress && activity != null && !activity.isFinishing()) {
            progressDialog = ProgressDialog.show(activity, null, context.getResources().getString(R.string.please_wait), true, false);
        }
        ApiTaskListener taskListener = new ApiTaskListener();
        StringRequest request = new StringRequest(Request.Method.POST, url, taskListener, taskListener) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the session fields are read at
                // send time, not when the request was created.
                return AppUtils.requestParams(context, params);
            }
        };
        // A sixty-second timeout and zero retries, so a timed-out post is not sent again by
        // Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
    }

    public void send() {
        // Same as execute; each call queues a new request.
        execute();
    }

    public class ApiTaskListener implements Response.Listener<String>, Response.ErrorListener {

        public void dismissProgress() {
            if (progressDialog != null && progressDialog.isShowing()) {
                // A failed dismiss is only printed, so the reply is still handled.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onResponse(String body) {
            dismissProgress();
            String response = AppUtils.decode(body);
            // A body that isn't Base64 never reaches the listener: it is logged to Crashlytics
            // with the URL, and an error dialog is shown instead if the activity is still open.
            if (response != null) {
                listener.onResponse(response, false);
            } else {
                FirebaseCrashlytics.getInstance().log(url);
                FirebaseCrashlytics.getInstance().log(body);
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
                if (activity != null && !activity.isFinishing()) {
                    new MaterialDialog(activity, context.getResources().getString(R.string.error), context.getResources().getString(R.string.error_msg), false,
                            new DialogButton(context.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ActionHandler(this)),
                            new DialogButton(context.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new ConfirmHandler(this)),
                            -111, null).show();
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            dismissProgress();
            listener.onResponse(ErrorHelper.showError(context, error, url), true);
        }
    }
}
