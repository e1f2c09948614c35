/*
 * Handles each incoming push message in three steps, in this order: it appends a record to the
 * JSON array kept under "notif" in notif_pref, broadcasts the message's data inside the app, and
 * posts a tray notification. The stored array is read, extended and written back on every message,
 * so it keeps growing. The broadcast and the tray notification go out even when storing fails.
 */
package com.fennotro.data;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennotro.MainActivity;
import com.fennotro.m2recharge.R;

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
 * (unread), hands it to the open screen as a "RechargePopup" local broadcast and posts it in the
 * system tray, whose tap opens MainActivity with IsNotification.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        SharedPreferences pref = getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        try {
            // With nothing stored yet, the list starts from "[]".
            JSONArray notifications = new JSONArray(pref.getString("notif", "[]"));
            // Missing title, message or image keys are stored as "", and the time is day-first on
            // a 12-hour clock with an AM/PM marker.
            notifications.put(new JSONObject()
                    .put("notif_title", data.containsKey("title") ? data.get("title") : "")
                    .put("notif_body", data.containsKey("message") ? data.get("message") : "")
                    .put("notif_date", new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date()))
                    .put("is_read", false)
                    .put("image_url", data.containsKey("image") ? data.get("image") : "")
                    .put("is_cashback_shown", false));
            // commit() writes synchronously, so the new record is saved before the broadcast below
            // goes out.
            pref.edit().putString("notif", notifications.toString()).commit();
        } catch (JSONException e) {
            // A stored string that is not a JSON array makes the constructor throw; the message is
            // then not kept, but the code below still runs.
            e.printStackTrace();
        }

        Intent popup = new Intent("RechargePopup");
        // Every data key is copied as a string extra, unfiltered, for whichever screen listens for
        // this action.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            popup.putExtra(entry.getKey(), entry.getValue());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(popup);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8; the same channel id is registered again
        // on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("push_messages", getString(R.string.notifications),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(this, MainActivity.class).putExtra("IsNotification", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent; its extras are the same each time. FLAG_IMMUTABLE is required when
        // targeting Android 12 and later.
        PendingIntent tap = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The id comes from the current time cut to an int, so each message gets its own tray
        // entry instead of replacing the last. Title and text are null here when the keys are
        // absent, unlike the stored copy.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(this, "push_messages")
                .setSmallIcon(R.drawable.ic_notifications).setContentTitle(data.get("title")).setContentText(data.get("message"))
                .setAutoCancel(true).setContentIntent(tap).build());
    }
}
