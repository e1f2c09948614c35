/*
 * Builds grid cells that pair a label from a string list with the image resource at the same
 * index. getCount comes from the string list, so imageIds must hold at least as many entries as
 * items, or getView fails on the extra positions.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.m2recharge.R;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter{
    public Context context;
    public ArrayList<String> items;
    public int[] imageIds;

    public ImageGridAdapter(Context context,  ArrayList<String> items, int[] imageIds) {
        this.context = context;
        this.items = items;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is also the item id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // A fresh cell is inflated for every position, and convertView is not reused.
        View gridView = layoutInflater.inflate(R.layout.gridview_item, null);
        ImageView imageView = gridView.findViewById(R.id.imageView);
        TextView textView = gridView.findViewById(R.id.textView);
        imageView.setImageResource(imageIds[position]);
        textView.setText(items.get(position));
        return gridView;
    }
}
