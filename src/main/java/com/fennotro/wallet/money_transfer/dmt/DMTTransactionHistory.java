/*
 * The endpoint is set before the inherited TransactionHistory loads its items and asks adapter for
 * a list adapter. This override returns an adapter whose rows open DMTTransactionHistoryDetails
 * for the item at that row.
 */
package com.fennotro.wallet.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fennotro.m2recharge.R;
import com.fennotro.wallet.TransactionHistory;

import app.core.ApiEndpoints;
import app.core.TransactionHistoryAdapter;
import app.core.TransactionItem2;

import java.util.ArrayList;

/**
 * The account's transfers, newest first, in TransactionHistory's list; a row opens
 * DMTTransactionHistoryDetails.
 */
public class DMTTransactionHistory extends TransactionHistory {

    {
        // Set in an instance initializer, so it is in place before the parent's onCreate can use
        // it.
        endpoint = ApiEndpoints.DMT_TRANSACTIONS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.title_dmt_transaction_history);
    }

    @Override
    public TransactionHistoryAdapter adapter(ArrayList<TransactionItem2> items) {
        return new TransactionHistoryAdapter(this, R.layout.list_item_transaction, items, true) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // The listener is set again on every getView call. A recycled row would otherwise
                // open the item for its old position. For example, if a row first drawn for
                // position 0 is reused for position 7, it opens item 7.
                row.setOnClickListener(v -> startActivity(new Intent(DMTTransactionHistory.this, DMTTransactionHistoryDetails.class)
                        .putExtra("Transaction", items.get(position)).putExtra("isReportView", true)));
                return row;
            }
        };
    }
}
