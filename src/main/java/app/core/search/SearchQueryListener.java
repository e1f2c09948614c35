/*
 * Passes each change of a SearchView's text to the adapter's filter; submitting adds nothing.
 */
package app.core.search;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SearchView;

/**
 * Filters the adapter by the search text as it is typed.
 */
public class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final Context context;
    public final ArrayAdapter<?> adapter;

    public SearchQueryListener(Context context, ArrayAdapter<?> adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView carry out its own default action on submit.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filter.filter runs asynchronously, so the list updates after this returns. Every
        // keystroke refilters, clearing the text included.
        adapter.getFilter().filter(newText);
        return false;
    }
}
