/*
 * Lets the user pick one provider from a list that the launching activity supplies, and sends the
 * choice back. onCreate reads the OperatorList extra, or uses an empty list when it is absent, and
 * hands it to ProviderAdapter. Each row shows the provider's name and icon. A tap returns the
 * provider's fields with RESULT_OK and finishes the activity. Nothing is fetched here, so the list
 * only ever shows what the caller passed in.
 */
package com.fennotro.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.AppUtils;
import app.core.MediaItem;
import app.core.ViewUtils;

import java.util.ArrayList;

/**
 * Lists the providers passed in the OperatorList extra (MediaItem: title = id, type = name, url =
 * icon, code = electricity parameter, tags = cities) to pick one. The chosen provider goes back as
 * OperatorID, OperatorName, ElectricityParameter and DataList.
 */
public class SelectProvider extends AppCompatActivity {

    /**
     * The empty view takes over when the passed list has no entries or the extra was missing.
     */
    public ListView providerList;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);
        getSupportActionBar().setTitle(R.string.recharge_select_provider);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        providerList = findViewById(R.id.lvOperators);
        providerList.setEmptyView(findViewById(R.id.tvEmpty));

        ArrayList<MediaItem> providers = new ArrayList<>();
        // Without the extra the adapter gets an empty list instead of null, so the empty view
        // shows. The unchecked cast relies on the caller having put an ArrayList of MediaItem.
        if (getIntent().hasExtra("OperatorList")) {
            providers = (ArrayList<MediaItem>) getIntent().getSerializableExtra("OperatorList");
        }
        providerList.setAdapter(new ProviderAdapter(this, R.layout.operator_list_item, providers));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public class ProviderAdapter extends ArrayAdapter<MediaItem> {

        public Context context;
        public int layoutId;
        public ArrayList<MediaItem> providers;

        public ProviderAdapter(Context context, int layoutId, ArrayList<MediaItem> providers) {
            super(context, layoutId, providers);
            this.context = context;
            this.layoutId = layoutId;
            this.providers = providers;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every position and convertView is ignored, so each row's
            // listener is tied to the provider at that position.
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            ImageView providerImage = view.findViewById(R.id.ivOperator);
            TextView providerName = view.findViewById(R.id.tvOperator);

            final MediaItem provider = providers.get(position);
            providerName.setText(provider.type);
            // A bitmap already held in the item is preferred; only when none is present is the
            // image loaded from url through AppUtils.
            if (provider.image != null) {
                providerImage.setImageBitmap(provider.image);
            } else {
                AppUtils.setOperatorImage(context, providerImage, provider.url);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent returnIntent = new Intent();
                    // The keys map MediaItem's fields to provider data: title becomes OperatorID,
                    // type becomes OperatorName, code becomes ElectricityParameter and tags
                    // becomes DataList. The caller reads these keys back.
                    returnIntent.putExtra("OperatorID", provider.title);
                    returnIntent.putExtra("OperatorName", provider.type);
                    returnIntent.putExtra("ElectricityParameter", provider.code);
                    returnIntent.putStringArrayListExtra("DataList", provider.tags);
                    // Setting the result before finish is what delivers RESULT_OK and these extras
                    // to the caller's activity result.
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            });
            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
