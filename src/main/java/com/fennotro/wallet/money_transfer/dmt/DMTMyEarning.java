/*
 * Keeps a running total: each earning is added to it while row formats that row. After the base
 * onResponse has built the list, the total goes into the subtitle. total is never reset, so this
 * holds only for the single load made in onCreate.
 */
package com.fennotro.wallet.money_transfer.dmt;

import android.os.Bundle;

import com.fennotro.m2recharge.R;
import com.fennotro.wallet.money_transfer.MoneyTransferList;

import app.core.ApiEndpoints;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What each transfer earned this account, newest first, with the total under the title.
 */
public class DMTMyEarning extends MoneyTransferList {

    public BigDecimal total = BigDecimal.ZERO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(R.layout.activity_transaction_history, R.string.title_dmt_my_earning);
        load(ApiEndpoints.DMT_EARNINGS, new HashMap<>());
    }

    @Override
    public String row(JSONObject item) throws JSONException {
        // The earning is added before the row's other keys are read, so a row missing txn_id still
        // counts toward the total even though its text is not listed. For example, earnings 2.50
        // and 1.25 sum exactly to 3.75.
        total = total.add(new BigDecimal(item.getString("earning")));
        return getString(R.string.dmt_earning_row, item.getString("txn_id"), item.getString("amount"), item.getString("earning"));
    }

    @Override
    public void onResponse(String response, boolean error) {
        super.onResponse(response, error);
        // Runs even when error is true, and then shows the total so far, which is 0 after a first
        // failed load.
        getSupportActionBar().setSubtitle(getString(R.string.dmt_total_earning, total.toPlainString()));
    }
}
