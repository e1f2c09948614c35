/*
 * Builds the reports tab as a grid of four labelled icons and opens a screen for the entry that is
 * tapped. The first three entries all start MemberTransactionHistory and differ only in the
 * boolean extra they add, which selects the profit-report or edit-member mode. The last entry
 * starts WalletSummary.
 */
package com.fennotro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.fennotro.m2recharge.R;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.wallet.WalletSummary;

import app.core.ImageGridAdapter;

import java.util.ArrayList;

/**
 * The reports tab: the member reports and the wallet summary, one entry each.
 */
public class ReportsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_grid, container, false);
        GridView gridView = view.findViewById(R.id.gvMenu);

        // The order of these labels sets the positions that onItemClick tests, so adding or moving
        // an entry means updating both places.
        ArrayList<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.member_transaction_history));
        items.add(getResources().getString(R.string.member_profit_report));
        items.add(getResources().getString(R.string.title_edit_member));
        items.add(getResources().getString(R.string.members_wallet_summary));
        // One drawable per label, listed in the same order as items.
        int[] images = {R.drawable.ic_baseline_list_alt_24, R.drawable.ic_discount, R.drawable.ic_baseline_how_to_reg_24,
                R.drawable.ic_baseline_account_balance_24};
        gridView.setAdapter(new ImageGridAdapter(requireContext(), items, images));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent;
                // Position 0 sends no extra, so MemberTransactionHistory opens in its plain mode.
                if (position == 0) {
                    intent = new Intent(requireContext(), MemberTransactionHistory.class);
                } else if (position == 1) {
                    intent = new Intent(requireContext(), MemberTransactionHistory.class);
                    intent.putExtra("isProfitReport", true);
                } else if (position == 2) {
                    intent = new Intent(requireContext(), MemberTransactionHistory.class);
                    intent.putExtra("isEditMember", true);
                } else {
                    // Every position other than 0, 1 and 2 ends up here, so this branch serves the
                    // fourth entry, the wallet summary.
                    intent = new Intent(requireContext(), WalletSummary.class);
                }
                startActivity(intent);
            }
        });
        return view;
    }
}
