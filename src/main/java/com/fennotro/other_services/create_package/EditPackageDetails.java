/*
 * onCreate takes the list from the intent, binds it to PackageDetailAdapter, and opens
 * EditCommission for a tapped row with that row as the PackageDetails extra. onActivityResult
 * writes the returned row back into the same list the adapter holds, refreshes the view and marks
 * the list edited. onBackPressed, also reached from the Up button, returns the list only when
 * edited is set; otherwise the caller gets the default cancelled result.
 */
package com.fennotro.other_services.create_package;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.AmountType;
import app.core.PackageDetail;
import app.core.TypeCodes;

import java.util.ArrayList;

/**
 * Lists one service's rows of a package (the PackageList extra); a row opens EditCommission, and
 * the edited row replaces it. Leaving after an edit hands the whole list back under PackageList.
 */
public class EditPackageDetails extends AppCompatActivity {

    public ListView detailsListView;
    /**
     * The adapter holds this same list, so replacing an element here and calling
     * notifyDataSetChanged is enough to redraw the row.
     */
    public ArrayList<PackageDetail> packageList = new ArrayList<>();
    public PackageDetailAdapter adapter;
    /**
     * Set by the first accepted edit and never cleared; it decides whether onBackPressed returns a
     * result.
     */
    public boolean edited = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package_details);

        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        detailsListView = findViewById(R.id.lvPackageDetails);
        detailsListView.setEmptyView(findViewById(R.id.empty_view));

        Intent intent = getIntent();
        if (intent.hasExtra("PackageList")) {
            packageList = (ArrayList<PackageDetail>) intent.getSerializableExtra("PackageList");
            // An empty list keeps the edit_package title set above, since there is no row to take
            // a service name from.
            if (!packageList.isEmpty()) {
                getSupportActionBar().setTitle(packageList.get(0).serviceName);
            }
        }

        adapter = new PackageDetailAdapter(this, packageList);
        detailsListView.setAdapter(adapter);
        detailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent editIntent = new Intent(EditPackageDetails.this, EditCommission.class);
                editIntent.putExtra("PackageDetails", packageList.get(position));
                // The row's position comes back as the request code.
                startActivityForResult(editIntent, position);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an accepted result with an in-range code is used; the code is the row position, so
        // a code of 3 with five rows replaces row 3, and a code at or past the list size is
        // ignored.
        if (resultCode == RESULT_OK && intent != null && requestCode < packageList.size()) {
            packageList.set(requestCode, (PackageDetail) intent.getSerializableExtra("PackageDetails"));
            adapter.notifyDataSetChanged();
            edited = true;
        }
    }

    @Override
    public void onBackPressed() {
        if (edited) {
            Intent intent = new Intent();
            intent.putExtra("PackageList", packageList);
            setResult(RESULT_OK, intent);
        }
        // The result is set before this call because super.onBackPressed finishes the activity.
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed so the edited list comes back the same way as with Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * A row: the operator and the commission or surcharge given on.
     */
    public class PackageDetailAdapter extends ArrayAdapter<PackageDetail> {

        public PackageDetailAdapter(Context context, ArrayList<PackageDetail> items) {
            super(context, R.layout.package_detail_view, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; both text views are set again below, so no old
            // text stays.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.package_detail_view, parent, false);
            PackageDetail detail = getItem(position);
            ((TextView) view.findViewById(R.id.tvOperatorName)).setText(detail.operatorName);

            // Any type other than the SURCHARGE code is labelled as a commission.
            String type = detail.type.equals(TypeCodes.SURCHARGE.toString())
                    ? getResources().getString(R.string.surcharge) : getResources().getString(R.string.commission);
            // A PERCENT row reads like "2.5 %"; any other row puts the rupee string, a space and
            // then the number.
            String amount = detail.isFlatPercent.equals(AmountType.PERCENT.toString())
                    ? detail.commissionSurcharge + " %" : getResources().getString(R.string.rupee) + " " + detail.commissionSurcharge;
            ((TextView) view.findViewById(R.id.tvCommission)).setText(type + ": " + amount);
            return view;
        }
    }
}
