package com.fennotro.wallet.money_transfer.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.ResponseListener;
import app.core.ViewUtils;
import app.core.data.BankItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the bank accounts registered for AEPS settlement (AEPS_BENEFICIARIES). One opens
 * AEPSFundTransfer to settle to it; the add button opens AEPSAddBeneficiary, after which the list
 * is loaded again.
 */
public class AEPSBeneficiaries extends AppCompatActivity implements ResponseListener {

    public ListView listView;
    public TextView emptyView;
    public Button addButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_beneficiaries);

        getSupportActionBar().setTitle(R.string.title_aeps_beneficiaries);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.lvBeneficiaries);
        emptyView = findViewById(R.id.tvEmpty);
        addButton = findViewById(R.id.btnAddBeneficiary);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BankItem item = (BankItem) parent.getItemAtPosition(position);
                Intent intent = new Intent(AEPSBeneficiaries.this, AEPSFundTransfer.class);
                intent.putExtra("ID", item.id);
                intent.putExtra("Name", item.name);
                startActivity(intent);
            }
        });
        ViewUtils.applyClickEffect(addButton);
        loadBeneficiaries();
    }

    public void loadBeneficiaries() {
        new ApiRequest2(this, this, ApiEndpoints.AEPS_BENEFICIARIES, new HashMap<String, String>(), this, true).execute();
    }

    public void onAddBeneficiaryClick(View view) {
        startActivityForResult(new Intent(this, AEPSAddBeneficiary.class), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadBeneficiaries();
        }
    }

    /** Each account shows as its holder, then its number and IFSC. */
    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            ArrayList<BankItem> items = new ArrayList<>();
            try {
                JSONArray accounts = new JSONArray(response);
                for (int i = 0; i < accounts.length(); i++) {
                    JSONObject account = accounts.getJSONObject(i);
                    items.add(new BankItem(account.getString("beneficiary_id"), account.getString("account_holder_name") + "\n"
                            + account.getString("account_number") + " (" + account.getString("ifsc_code") + ")"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            listView.setAdapter(new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, items));
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
