/*
 * Builds the settings tab as a grid of five labelled icons; a tap opens the matching screen. The
 * packages entry is the exception: it first requests PACKAGE_LIST with this fragment as listener.
 * onResponse then shows a dialog of the returned packages and opens EditPackage with the one
 * picked. The other entries start their activities directly.
 */
package com.fennotro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fennotro.m2recharge.R;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.other_services.MobileVerification;
import com.fennotro.other_services.create_package.EditPackage;
import com.fennotro.recharge.HeavyRefresh;
import com.fennotro.wallet.AddMoneyMenu;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.ImageGridAdapter;
import app.core.ResponseListener;
import app.core.ServicePackage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The settings tab: member sign-up, packages, fund transfer, heavy refresh and add money, one
 * entry each. Packages first asks PACKAGE_LIST which package to edit.
 */
public class SettingsFragment extends Fragment implements ResponseListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_grid, container, false);
        GridView gridView = view.findViewById(R.id.gvMenu);

        // The order of these labels fixes the positions tested in onItemClick.
        ArrayList<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.member_registration));
        items.add(getResources().getString(R.string.members_packages));
        items.add(getResources().getString(R.string.fund_transfer));
        items.add(getResources().getString(R.string.members_heavy_refresh));
        items.add(getResources().getString(R.string.add_money));
        // One drawable per label, in the same order as items.
        int[] images = {R.drawable.ic_baseline_supervised_user_circle_24, R.drawable.ic_baseline_settings_24,
                R.drawable.ic_baseline_swap_horizontal_circle_24, R.drawable.ic_baseline_replay_24, R.drawable.ic_add_money};
        gridView.setAdapter(new ImageGridAdapter(requireContext(), items, images));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position == 0) {
                    startActivity(new Intent(requireContext(), MobileVerification.class));
                } else if (position == 1) {
                    // Nothing opens yet; the reply comes to onResponse, which shows the package
                    // picker.
                    new ApiRequest2(requireContext(), requireActivity(), ApiEndpoints.PACKAGE_LIST, new HashMap<String, String>(),
                            SettingsFragment.this, true).execute();
                } else if (position == 2) {
                    Intent intent = new Intent(requireContext(), FundTransfer.class);
                    // FundTransfer is opened with credit and debit both enabled and the DMT wallet
                    // switched off.
                    intent.putExtra("isCredit", true);
                    intent.putExtra("isDebit", true);
                    intent.putExtra("isDmtWallet", false);
                    startActivity(intent);
                } else if (position == 3) {
                    startActivity(new Intent(requireContext(), HeavyRefresh.class));
                } else {
                    // Every position above 3 lands here, which covers the fifth entry.
                    startActivity(new Intent(requireContext(), AddMoneyMenu.class));
                }
            }
        });
        return view;
    }

    /**
     * The packages to pick from; the picked one opens in EditPackage.
     */
    @Override
    public void onResponse(String response, boolean error) {
        // The reply may arrive after the fragment has been detached. Checking getContext first
        // keeps the requireContext calls below from throwing IllegalStateException.
        if (!error && getContext() != null) {
            final ArrayList<ServicePackage> packages = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject pkg = jsonArray.getJSONObject(i);
                    // Each element needs package_id and package_name. Because the catch takes any
                    // Exception, a bad entry stops the loop and leaves only the packages read
                    // before it.
                    packages.add(new ServicePackage(pkg.getString("package_id"), pkg.getString("package_name")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog is shown even when the list is empty or partial. ArrayAdapter labels each
            // entry with its toString.
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.select_package)
                    .setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, packages),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    Intent intent = new Intent(requireContext(), EditPackage.class);
                                    // which is the index of the tapped row, and it indexes the
                                    // same final list given to the adapter.
                                    intent.putExtra("Package", packages.get(which));
                                    startActivity(intent);
                                }
                            })
                    .show();
        }
    }
}
