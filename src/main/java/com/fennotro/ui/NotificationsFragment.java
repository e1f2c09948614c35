/*
 * Shows the notifications stored as a JSON array in the notif_pref preferences, newest first, then
 * marks every stored entry as read, writes the array back and asks HomeActivity to reload its
 * notification count. Nothing is fetched from the network; all data comes from the saved string.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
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

public class NotificationsFragment extends Fragment {
    public ListView notificationsList;
    public RelativeLayout emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        ((HomeActivity) getActivity()).lockDrawer();
        notificationsList = view.findViewById(R.id.lvNotifications);
        emptyView = view.findViewById(R.id.empty_view);
        // With no adapter set, or an empty one, the list shows emptyView instead, which covers
        // both a missing key and a failed parse.
        notificationsList.setEmptyView(emptyView);
        ArrayList<NotificationItem> items = new ArrayList<>();
        SharedPreferences pref = requireContext().getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        if (pref.contains("notif")) {
            String storedNotifications = pref.getString("notif", "");
            try {
                JSONArray notifications = new JSONArray(storedNotifications);
                // Walks backwards so the last stored entry is shown first; three entries appear as
                // indexes 2, 1, 0.
                for (int i = notifications.length() - 1; i >= 0; i--) {
                    JSONObject notification = notifications.getJSONObject(i);
                    String notifTitle = notification.getString("notif_title");
                    String notifBody = notification.getString("notif_body");
                    String notifDate = notification.getString("notif_date");
                    // The boolean values are thrown away, yet each read throws JSONException when
                    // its key is missing or not a boolean, which abandons the whole load.
                    notification.getBoolean("is_read");
                    String imageUrl = notification.getString("image_url");
                    notification.getBoolean("is_cashback_shown");
                    String date = "";
                    try {
                        // Converts day/month/year with seconds and AM/PM into day, short month
                        // name, year, hours and minutes in the default locale; when parsing fails
                        // the item gets an empty date.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        Date parsedDate = dateFormat.parse(notifDate);
                        SimpleDateFormat newDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                        date = newDateFormat.format(parsedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    items.add(new NotificationItem(date, notifTitle, notifBody, imageUrl));
                }

                NotificationAdapter adapter = new NotificationAdapter(requireContext(), R.layout.notification_view, items);
                notificationsList.setAdapter(adapter);

                // Each entry is changed in place and copied across in its original order, so the
                // stored order never changes.
                JSONArray readNotifications = new JSONArray();
                for (int i = 0; i < notifications.length(); i++) {
                    JSONObject notification = notifications.getJSONObject(i);
                    notification.put("is_read", true);
                    readNotifications.put(notification);
                }

                String updatedNotifications = readNotifications.toString();

                SharedPreferences.Editor editor = pref.edit();
                editor.putString("notif", updatedNotifications);
                // commit writes synchronously, so the read flags are saved before the count reload
                // below runs.
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ((HomeActivity) requireActivity()).loadNotificationCount();
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
