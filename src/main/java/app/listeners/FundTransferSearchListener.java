/*
 * Filters the fund transfer search results as the user types, creating the shared SearchState's
 * adapter on the first change and reusing it after that.
 */
package app.listeners;

import android.widget.SearchView;

import com.fennotro.other_services.FundTransfer;

public class FundTransferSearchListener implements SearchView.OnQueryTextListener {

    public final FundTransfer.SearchState searchState;

    public FundTransferSearchListener(FundTransfer fundTransfer, FundTransfer.SearchState searchState) {
        this.searchState = searchState;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behavior.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (searchState.searchAdapter == null) {
            searchState.searchAdapter = searchState.new SearchAdapter();
        }

        searchState.searchAdapter.filter(newText);
        // False again: the text is filtered, but the change is not reported as handled.
        return false;
    }
}
