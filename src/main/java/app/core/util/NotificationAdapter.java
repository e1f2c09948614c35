/*
 * Fills list rows from NotificationItem objects. It reuses a recycled row when the list supplies
 * one and inflates layoutResId otherwise. Each call looks up the child views again and overwrites
 * every field, so a reused row does not keep the previous item's text or image visibility.
 */
package app.core.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.m2recharge.R;

import java.util.ArrayList;

import app.core.AppUtils;

/**
 * Rows of the notification lists: date, title, message and the message's image when it has one.
 */
public class NotificationAdapter extends ArrayAdapter<NotificationItem> {
    public final int layoutResId;

    public NotificationAdapter(Context context, int layoutResId, ArrayList<NotificationItem> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is inflated only when there is no recycled row, and it is not attached to the
        // parent.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        NotificationItem item = getItem(position);
        ((TextView) view.findViewById(R.id.tvDate)).setText(item.date);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(item.title);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(item.message);
        ImageView imageView = view.findViewById(R.id.ivImage);
        // A null, empty or whitespace-only URL hides the image with GONE, so the row leaves no
        // space for it; any other value shows it.
        imageView.setVisibility(item.imageUrl == null || item.imageUrl.trim().isEmpty() ? View.GONE : View.VISIBLE);
        // This runs even when the image is hidden and passes the URL on unchanged.
        AppUtils.loadImage(getContext(), imageView, item.imageUrl);
        return view;
    }
}
