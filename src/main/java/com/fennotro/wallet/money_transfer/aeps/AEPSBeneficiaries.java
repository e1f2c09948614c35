/*
 * Lists AEPS settlement accounts using MoneyTransferList. show sets up the list, load fetches
 * AEPS_BENEFICIARIES with no parameters, and row formats each entry. The base onResponse fills
 * rows, which backs both the shown text and the item clicks. Request code 1 links the add screen
 * to onActivityResult, and only a RESULT_OK return reloads, so leaving the add screen without
 * saving keeps the current list.
 */
package com.fennotro.wallet.money_transfer.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.fennotro.m2recharge.R;
import com.fennotro.wallet.money_transfer.MoneyTransferList;

import app.core.ApiEndpoints;
import app.core.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the bank accounts registered for AEPS settlement (AEPS_BENEFICIARIES). One opens
 * AEPSFundTransfer to settle to it; the add button opens AEPSAddBeneficiary, after which the list
 * is loaded again.
 */
public class AEPSBeneficiaries extends MoneyTransferList implements AdapterView.OnItemClickListener {

    public Button addButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(R.layout.activity_beneficiaries, R.string.title_aeps_beneficiaries);
        addButton = findViewById(R.id.btnAddBeneficiary);
        // The shared beneficiaries layout's button is relabelled for bank accounts.
        addButton.setText(R.string.add_bank_account);
        listView.setOnItemClickListener(this);
        ViewUtils.applyClickEffect(addButton);
        loadBeneficiaries();
    }

    public void loadBeneficiaries() {
        load(ApiEndpoints.AEPS_BENEFICIARIES, new HashMap<String, String>());
    }

    public void onAddBeneficiaryClick(View view) {
        // Request code 1 must match the check in onActivityResult, or the list will not reload
        // after an add.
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
    public String row(JSONObject item) throws JSONException {
        // A missing key throws JSONException. The base onResponse catches it, which stops the loop
        // and lists only the rows read so far. For example, holder H, number 000123 and IFSC X1
        // show as "H" on one line and "000123 (X1)" below it.
        return item.getString("account_holder_name") + "\n" + item.getString("account_number") + " (" + item.getString("ifsc_code") + ")";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AEPSFundTransfer.class);
        // The texts are built in the order of rows, so a list position is also an index into rows.
        intent.putExtra("ID", rows.optJSONObject(position).optString("beneficiary_id"));
        // The Name extra is the whole two-line text of the row, which AEPSFundTransfer shows as
        // the name.
        intent.putExtra("Name", (String) parent.getItemAtPosition(position));
        startActivity(intent);
    }
}
