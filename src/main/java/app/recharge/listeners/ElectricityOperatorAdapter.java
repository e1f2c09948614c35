/*
 * Renders billing unit items in a list: the base adapter builds or reuses each row, then the row's
 * second text view is filled with the item's billing unit name.
 */
package app.recharge.listeners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennotro.m2recharge.R;
import com.fennotro.recharge.Electricity;

import java.util.List;

public class ElectricityOperatorAdapter extends ArrayAdapter<Electricity.BillingUnitItem> {
    public final Electricity activity;

    public ElectricityOperatorAdapter(Electricity activity, Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        TextView nameView = view.findViewById(R.id.txt2);
        // The item comes from the adapter set on the activity's billing unit input rather than
        // this adapter's getItem, so both lists must line up by position.
        final Electricity.BillingUnitItem item = (Electricity.BillingUnitItem) activity.billingUnitInput.getAdapter().getItem(position);
        nameView.setText(item.billingUnitName);
        return view;
    }
}
