/*
 * Shows the notifications stored as a JSON array string under "notif" in notif_pref, newest first,
 * and then marks every stored entry as read. Each entry's date is reformatted for display. The
 * updated array is committed before the result is set to OK, so the caller can tell the list was
 * opened. A JSON error while building the list stops everything, leaving storage unchanged and no
 * adapter set.
 */
package com.fennotro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.util.NotificationAdapter;
import app.core.util.NotificationItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity {
    public ListView notificationsListView;
    public RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        getSupportActionBar().setTitle(R.string.notifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        notificationsListView = findViewById(R.id.lvNotifications);

        emptyView = findViewById(R.id.empty_view);
        // ListView shows this view while there is no adapter or the list is empty, including when
        // nothing is stored under "notif".
        notificationsListView.setEmptyView(emptyView);

        ArrayList<NotificationItem> notificationList = new ArrayList<>();

        final SharedPreferences notificationPref = getSharedPreferences("notif_pref", MODE_PRIVATE);
        if (notificationPref.contains("notif")) {
            String notificationsString = notificationPref.getString("notif", "");

            try {
                JSONArray notifications = new JSONArray(notificationsString);
                // Walks the array from the end, so the last stored entry is shown first; with
                // three entries the display order is 2, 1, 0.
                for (int i = notifications.length() - 1; i >= 0; i--) {
                    JSONObject notification = notifications.getJSONObject(i);
                    String title = notification.getString("notif_title");
                    String message = notification.getString("notif_body");
                    String date = notification.getString("notif_date");
                    // These keys must exist with boolean values; a missing or mistyped key throws
                    // JSONException and stops the whole load.
                    Boolean isRead = notification.getBoolean("is_read");
                    String imageUrl = notification.getString("image_url");
                    Boolean isCashbackShownToUser = notification.getBoolean("is_cashback_shown");

                    String notificationDate;
                    try {
                        // A stored value in the form dd/MM/yyyy hh:mm:ss aa is written back as dd
                        // MMM yyyy hh:mm aa, so the month becomes its short name and the seconds
                        // are dropped. A date that fails to parse shows as empty text, and the
                        // item is still listed.
                        SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        Date parsedDate = inputDateFormat.parse(date);
                        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                        notificationDate = outputDateFormat.format(parsedDate);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                        notificationDate = "";
                    }

                    notificationList.add(new NotificationItem(notificationDate, title, message, imageUrl));
                }

                NotificationAdapter notificationAdapter = new NotificationAdapter(this, R.layout.notification_view, notificationList);
                notificationsListView.setAdapter(notificationAdapter);

                // Mark every stored notification as read
                JSONArray notificationsArray = new JSONArray();
                for (int i = 0; i < notifications.length(); i++){
                    JSONObject notification = notifications.getJSONObject(i);
                    notification.put("is_read", true);
                    notificationsArray.put(notification);
                }

                String updatedNotifications = notificationsArray.toString();
                SharedPreferences.Editor notifPrefEditor = notificationPref.edit();
                notifPrefEditor.putString("notif", updatedNotifications);
                // commit writes synchronously, so the read flags are stored before setResult tells
                // the caller.
                notifPrefEditor.commit();
                setResult(RESULT_OK);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
