/*
 * Reads isCredit, isDebit and isDmtWallet from the intent, requests MEMBER_LIST, and turns each
 * reply into Item rows with the balance formatted to two decimals. Each reply builds a new
 * SearchState whose SearchAdapter installs itself on the list and is filtered by the current
 * query. The search listener is then rebound to that state, so search always works on the latest
 * load. An OK result under request code 555 loads the list again.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.ResponseListener;
import app.listeners.FundTransferItemClickListener;
import app.listeners.FundTransferSearchListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the signed-in member's downline (MEMBER_LIST) with their wallet balances, or their
 * money-transfer wallet balances with isDmtWallet, searchable by name or id. A member opens
 * FundTransferRequest to credit or debit that wallet as isCredit and isDebit allow; the list is
 * loaded again after a transfer.
 */
public class FundTransfer extends AppCompatActivity implements ResponseListener {

    public ListView listView;
    public SearchView searchView;
    public TextView emptyView;
    /**
     * Read once in onCreate; isDmtWallet chooses which balance key each reply is read from.
     */
    public boolean isCredit = false, isDebit = false, isDmtWallet = false;
    public SearchState searchState;

    public static class Item {
        /**
         * balance holds the formatted text shown on the row, not a number.
         */
        public String id, firstName, lastName, balance, displayId, businessName;

        public Item(String id, String firstName, String lastName, String balance, String displayId, String businessName) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.balance = balance;
            this.displayId = displayId;
            this.businessName = businessName;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer);

        getSupportActionBar().setTitle(R.string.fund_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.lvMembers);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.tvEmpty);

        Intent intent = getIntent();
        isCredit = intent.getBooleanExtra("isCredit", false);
        isDebit = intent.getBooleanExtra("isDebit", false);
        isDmtWallet = intent.getBooleanExtra("isDmtWallet", false);

        listView.setOnItemClickListener(new FundTransferItemClickListener(this));
        loadMembers();
    }

    /**
     * Also run after an OK result, so balances are fetched again.
     */
    public void loadMembers() {
        new ApiRequest2(this, this, ApiEndpoints.MEMBER_LIST, new HashMap<String, String>(), this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            // Built anew for each reply; a parse that fails partway keeps the members read before
            // the error.
            ArrayList<Item> items = new ArrayList<>();
            try {
                JSONArray members = new JSONArray(response);
                for (int i = 0; i < members.length(); i++) {
                    JSONObject member = members.getJSONObject(i);
                    BigDecimal balance;
                    try {
                        // A missing or non-numeric balance becomes zero rather than dropping the
                        // member.
                        balance = new BigDecimal(member.getString(isDmtWallet ? "dmt_wallet_balance" : "wallet_balance"));
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }
                    // Rounded HALF_UP to two places: "1234.567" shows as "1234.57" and "50" as
                    // "50.00".
                    items.add(new Item(member.getString("customer_id"), member.getString("first_name"), member.getString("last_name"),
                            balance.setScale(2, RoundingMode.HALF_UP).toPlainString(), member.getString("customer_display_id"),
                            member.getString("business_name")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // tvEmpty shows whenever the adapter has no rows, including after a search that
            // matches nobody.
            listView.setEmptyView(emptyView);
            searchState = new SearchState(items);
            // Creating the adapter also sets it on the list, replacing the previous load's
            // adapter.
            searchState.searchAdapter = searchState.new SearchAdapter();
            // Re-applying the text already in the search box keeps the same filter after a reload.
            searchState.searchAdapter.filter(searchView.getQuery().toString());
            searchView.setOnQueryTextListener(new FundTransferSearchListener(this, searchState));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result under request code 555 reloads; any other result leaves the list as it
        // is.
        if (requestCode == 555 && resultCode == RESULT_OK) {
            loadMembers();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The loaded members and the adapter that shows those matching the search.
     */
    public class SearchState {
        public final ArrayList<Item> items;
        public SearchAdapter searchAdapter;

        public SearchState(ArrayList<Item> items) {
            this.items = items;
        }

        /**
         * Shows the members whose name or id contains the query (any case) on the list.
         */
        public class SearchAdapter extends ArrayAdapter<Item> {

            public SearchAdapter() {
                // Starts empty; rows appear only through filter.
                super(FundTransfer.this, R.layout.fund_transfer_list_item, new ArrayList<Item>());
                listView.setAdapter(this);
            }

            public void filter(String query) {
                // A query of " Ab " becomes "ab"; an empty query shows every member.
                String text = query == null ? "" : query.trim().toLowerCase();
                // clear and add each notify the list, so the shown rows change at once.
                clear();
                for (Item item : items) {
                    // Each name and the display id are checked on its own, so a query holding both
                    // first and last name with a space between matches nobody; business name is
                    // not searched.
                    if (text.equals("") || item.firstName.toLowerCase().contains(text) || item.lastName.toLowerCase().contains(text)
                            || item.displayId.toLowerCase().contains(text)) {
                        add(item);
                    }
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is given and rebinds all three texts, so no stale
                // text is left.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.fund_transfer_list_item, parent, false);
                Item item = getItem(position);
                ((TextView) view.findViewById(R.id.tvMemberName)).setText(item.firstName + " " + item.lastName);
                ((TextView) view.findViewById(R.id.tvDisplayID)).setText(item.displayId);
                ((TextView) view.findViewById(R.id.tvBalance)).setText(getResources().getString(R.string.rupee) + " " + item.balance);
                return view;
            }
        }
    }
}
