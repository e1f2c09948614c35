/*
 * The sender's number is read once from the intent and carried to every next screen. Loading
 * happens in onResume rather than onCreate. That way the first showing and each return from
 * DMTAddBeneficiary or DMTMoneyTransfer all fetch again, with no result code needed.
 */
package com.fennotro.wallet.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fennotro.m2recharge.R;
import com.fennotro.wallet.money_transfer.MoneyTransferList;

import app.core.ApiEndpoints;
import app.core.AppUtils;
import app.core.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The beneficiaries of the sender in the MobileNumber extra, reloaded whenever the screen shows;
 * a chosen one opens DMTMoneyTransfer, and DMTAddBeneficiary adds one.
 */
public class DMTBeneficiaries extends MoneyTransferList implements AdapterView.OnItemClickListener {

    public String mobileNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(R.layout.activity_beneficiaries, R.string.title_dmt_beneficiaries);
        mobileNumber = getIntent().getStringExtra("MobileNumber");
        listView.setOnItemClickListener(this);
        // Only the click effect is set here; this class attaches no listener to the button.
        ViewUtils.applyClickEffect(findViewById(R.id.btnAddBeneficiary));
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", AppUtils.encode(mobileNumber));
        // Each resume replaces rows and the adapter with the server's current list.
        load(ApiEndpoints.DMT_BENEFICIARIES, params);
    }

    @Override
    public String row(JSONObject item) throws JSONException {
        // For example, name N, bank B and number 0042 show as "N" on one line and "B 0042" below
        // it.
        return item.getString("name") + "\n" + item.getString("bank_name") + " " + item.getString("account_number");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The whole beneficiary object travels as a JSON string. DMTMoneyTransfer parses it and
        // reads name, bank_name, account_number and beneficiary_id from it.
        startActivity(new Intent(this, DMTMoneyTransfer.class).putExtra("MobileNumber", mobileNumber)
                .putExtra("Beneficiary", rows.optJSONObject(position).toString()));
    }

    public void onAddBeneficiaryClick(View view) {
        startActivity(new Intent(this, DMTAddBeneficiary.class).putExtra("MobileNumber", mobileNumber));
    }
}
