/*
 * Sends a form-encoded POST to a given URL through the shared Volley request queue. It carries the
 * caller's fields plus a fixed set of token, password and customer fields. The constructor stores
 * the context, URL and parameter map. send then builds a StringRequest whose getParams override
 * assembles the body, sets a one-attempt retry policy and queues the request. Neither success nor
 * failure is reported back to the caller.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.core.AppConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApiRequest {
    public Context context;
    public String url;
    public HashMap<String, String> params;

    public void send() {
        RequestQueue requestQueue = VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response is not used.
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // Volley calls this when it builds the body, so SharedPreferences and AppUtils values
            // are read at that moment rather than when send runs.
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> encodedParams = new HashMap<String, String>();
                Iterator<String> keys = params.keySet().iterator();
                while(keys.hasNext()) {
                    String key = keys.next();
                    String value = params.get(key);
                    // Only the caller's keys are encoded; their values go out as given. The fixed
                    // fields put below replace any caller key that encodes to the same name.
                    encodedParams.put(AppUtils.encode(key), value);
                }
                encodedParams.put(AppUtils.encode("securityToken"), AppUtils.encode(AppConstants.SECURITY_TOKEN));

                // The stored password is decoded here and re-encoded below; when no saved value
                // exists an empty string is encoded instead.
                SharedPreferences sharedPreferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                String password = "";
                if(sharedPreferences.contains("password")) {
                    password = AppUtils.decode(sharedPreferences.getString("password", ""));
                }
                encodedParams.put(AppUtils.encode("password"), AppUtils.encode(password));
                encodedParams.put(AppUtils.encode("comman_token"), AppUtils.encode(AppUtils.token));
                encodedParams.put(AppUtils.encode("customer_id"), AppUtils.encode(AppUtils.customerId));

                return encodedParams;
            }
        };

        // A 60000 ms timeout with 0 retries means each send makes exactly one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }

    public ApiRequest(Context context, String url, HashMap<String, String> params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }
}
