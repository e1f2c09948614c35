/*
 * Lists the members returned by the member-list API and opens a per-member screen when a row is
 * tapped. onCreate shows a shimmer placeholder, reads the launch extras that pick the mode, and
 * sends the request with this activity as listener. onResponse parses the JSON array into
 * RequestDetails rows and binds them to MemberAdapter. The search view is bound to that adapter
 * through SearchQueryListener. MemberFilter narrows the rows case-insensitively and swaps in a new
 * adapter holding the result. The isProfitReport and isEditMember flags are set once in onCreate
 * and later decide which activity a row click opens.
 */
package com.fennotro.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.m2recharge.R;
import com.fennotro.other_services.EditMember;

import app.core.search.SearchQueryListener;
import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.RequestDetails;
import app.core.ResponseListener;
import app.core.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberTransactionHistory extends AppCompatActivity implements ResponseListener {

    public ListView memberListView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    public SearchView searchView;
    /**
     * Mode flags read from the launch intent; both false means rows open
     * MemberTransactionHistoryDetails.
     */
    public Boolean isProfitReport = false, isEditMember = false;

    @Override
    public void onResponse(String result, boolean error) {
        // On an error result nothing changes, so the shimmer placeholder set up in onCreate stays
        // visible and the list stays hidden.
        if (!error) {
            memberListView.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            final ArrayList<RequestDetails> members = new ArrayList<>();
            RequestDetails member;
            try {
                // A missing key makes getString throw, which ends the loop; rows parsed before it
                // are still shown.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String memberId = jsonObject.getString("customer_id");
                    String firstName = jsonObject.getString("first_name");
                    String lastName = jsonObject.getString("last_name");

                    String walletBalance = jsonObject.getString("wallet_balance");
                    String customerDisplayId = jsonObject.getString("customer_display_id");

                    BigDecimal balance;
                    // The balance is normalised to two decimals: "12.5" shows as "12.50", and
                    // unparseable text such as "abc" falls back to "0.00".
                    try {
                        balance = new BigDecimal(walletBalance);
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }
                    member = new RequestDetails(memberId, firstName, lastName, balance.setScale(2, RoundingMode.HALF_UP).toPlainString(), customerDisplayId);
                    members.add(member);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            memberListView.setEmptyView(emptyView);

            final MemberAdapter adapter = new MemberAdapter(this, R.layout.member_list_view, members);
            memberListView.setAdapter(adapter);

            // The search listener is rebuilt for each response so it always wraps the adapter just
            // created.
            searchView.setOnQueryTextListener(new SearchQueryListener(this, adapter));

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transaction_history);

        getSupportActionBar().setTitle(R.string.member_transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        memberListView = findViewById(R.id.lvMembers);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        Intent intent = getIntent();
        // isProfitReport is checked first, so if both extras are present only the profit-report
        // mode and title apply.
        if (intent.hasExtra("isProfitReport")) {
            isProfitReport = intent.getBooleanExtra("isProfitReport", false);
            getSupportActionBar().setTitle(R.string.member_profit_report);
        } else if (intent.hasExtra("isEditMember")) {
            isEditMember = intent.getBooleanExtra("isEditMember", false);
            getSupportActionBar().setTitle(R.string.select_member);
        }

        // Tapping anywhere on the collapsed search view expands it for typing.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        // The list stays hidden behind the shimmer until onResponse succeeds.
        memberListView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<String, String>();
        // The request has no parameters; this activity is passed as the listener whose onResponse
        // receives the result.
        new ApiRequest2(this, this, ApiEndpoints.MEMBER_LIST, params, this, false).send();
    }

    /**
     * Row adapter that keeps its own reference to the list it was built with; getView and
     * MemberFilter both read from items.
     */
    public class MemberAdapter extends ArrayAdapter<RequestDetails> {

        public Context context;
        public ArrayList<RequestDetails> items;
        public int layoutId;
        public MemberFilter filter;

        public MemberAdapter(Context context, int layoutId, ArrayList<RequestDetails> items) {
            super(context, layoutId, items);

            this.context = context;
            this.items = items;
            this.layoutId = layoutId;
        }

        @Override
        public Filter getFilter() {
            // The filter is created lazily and reused for every later query on this adapter.
            if (filter == null) {
                filter = new MemberFilter();
            }
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Each call inflates a new row, and the recycled convertView is not reused.
            View view = inflater.inflate(layoutId, null);

            final TextView txtMemberName = view.findViewById(R.id.tvMemberName);
            final TextView txtDisplayID = view.findViewById(R.id.tvDisplayID);
            final RequestDetails item = items.get(position);

            txtMemberName.setText(item.firstName + " " + item.lastName);
            txtDisplayID.setText(item.displayId);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // The target screen is chosen by the mode flags in priority order, and each
                    // receives the tapped row under the "Details" key.
                    if (isProfitReport) {
                        intent = new Intent(context, MemberProfitReport.class);
                    } else if (isEditMember) {
                        intent = new Intent(context, EditMember.class);
                    } else {
                        intent = new Intent(context, MemberTransactionHistoryDetails.class);
                    }
                    intent.putExtra("Details", item);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }

        public class MemberFilter extends Filter {

            @Override
            public FilterResults performFiltering(CharSequence searchQuery) {
                FilterResults result = new FilterResults();
                // if the query is empty return the original names
                if (searchQuery == null || searchQuery.length() <= 0) {
                    result.values = items;
                    result.count = items.size();
                    return result;
                }

                ArrayList<RequestDetails> list = new ArrayList<RequestDetails>();
                for (int i = 0; i < items.size(); i++) {
                    RequestDetails member = items.get(i);
                    if (member.firstName.toLowerCase().contains(searchQuery.toString().toLowerCase()) || member.lastName.toLowerCase().contains(searchQuery.toString().toLowerCase()) || member.displayId.toLowerCase().contains(searchQuery.toString().toLowerCase())) {
                        list.add(member);
                    }
                }
                result.count = list.size();
                result.values = list;

                return result;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {

                final ArrayList<RequestDetails> values = (ArrayList<RequestDetails>) results.values;
                MemberAdapter memberAdapter = new MemberAdapter(MemberTransactionHistory.this, R.layout.member_list_view, values);
                memberListView.setAdapter(memberAdapter);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
