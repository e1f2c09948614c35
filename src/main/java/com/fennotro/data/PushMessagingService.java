package com.fennotro.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the app's push messages: keeps each one in notif_pref for the notification lists
 * (unread) and hands it to the open screen as a "RechargePopup" local broadcast.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        SharedPreferences pref = getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        try {
            JSONArray notifications = new JSONArray(pref.getString("notif", "[]"));
            notifications.put(new JSONObject()
                    .put("notif_title", data.containsKey("title") ? data.get("title") : "")
                    .put("notif_body", data.containsKey("message") ? data.get("message") : "")
                    .put("notif_date", new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date()))
                    .put("is_read", false)
                    .put("image_url", data.containsKey("image") ? data.get("image") : "")
                    .put("is_cashback_shown", false));
            pref.edit().putString("notif", notifications.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent popup = new Intent("RechargePopup");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            popup.putExtra(entry.getKey(), entry.getValue());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(popup);
    }
}
