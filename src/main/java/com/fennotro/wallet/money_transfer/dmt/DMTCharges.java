/*
 * Fetches DMT_CHARGES once, with no parameters, and formats each slab through dmt_charge_row. It
 * reuses the transaction history layout, which must contain lvTransactions and tvEmpty.
 */
package com.fennotro.wallet.money_transfer.dmt;

import android.os.Bundle;

import com.fennotro.m2recharge.R;
import com.fennotro.wallet.money_transfer.MoneyTransferList;

import app.core.ApiEndpoints;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The charge slabs a transfer pays: each amount range and its charge.
 */
public class DMTCharges extends MoneyTransferList {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(R.layout.activity_transaction_history, R.string.title_dmt_charges);
        load(ApiEndpoints.DMT_CHARGES, new HashMap<>());
    }

    @Override
    public String row(JSONObject item) throws JSONException {
        // The values fill the format in order: minimum, maximum, then charge. All three are passed
        // as strings.
        return getString(R.string.dmt_charge_row, item.getString("min_amount"), item.getString("max_amount"), item.getString("charge"));
    }
}
