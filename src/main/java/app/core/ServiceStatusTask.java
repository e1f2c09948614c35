/*
 * Fetches the dashboard and merges its services array into the shared
 * HomeActivity.serviceStatusList, keyed by service name. The merge runs on a copy that is assigned
 * back only after every entry parses, so a bad reply leaves the old list as it was.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import com.fennotro.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the dashboard for the customer's services and puts each one's status into
 * HomeActivity.serviceStatusList, replacing an older entry of the same name.
 */
public class ServiceStatusTask implements ResponseListener {
    public Context context;
    public Activity activity;

    public ServiceStatusTask(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void execute() {
        new ApiRequest2(context, activity, ApiEndpoints.DASHBOARD, new HashMap<String, String>(), this, false).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONArray services = new JSONObject(response).getJSONArray("services");
                ArrayList<ServiceStatus> list = new ArrayList<>(HomeActivity.serviceStatusList);
                for (int i = 0; i < services.length(); i++) {
                    JSONObject service = services.getJSONObject(i);
                    String name = service.getString("service");
                    // Walks backward so that removing an entry does not shift the ones still to
                    // check; every older entry with the same name is removed.
                    for (int j = list.size() - 1; j >= 0; j--) {
                        if (list.get(j).serviceName.equals(name)) {
                            list.remove(j);
                        }
                    }
                    // Only "1" counts as active. The new entry goes at the end, so [A on, B off]
                    // plus B with "1" gives [A on, B on].
                    list.add(new ServiceStatus(name, service.getString("status").equals("1")));
                }
                HomeActivity.serviceStatusList = list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
