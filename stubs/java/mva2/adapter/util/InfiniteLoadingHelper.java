/*
 * Stand-in for MultiViewAdapter's (mva2.adapter.util) InfiniteLoadingHelper: when the list shows
 * its last item (after a layout or a scroll that is not upwards) and more pages may come, asks for
 * the next page and shows the loading layout after the items until the page is marked loaded.
 * Only the members the app calls.
 */
package mva2.adapter.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mva2.adapter.MultiViewAdapter;

public abstract class InfiniteLoadingHelper {
    private final int layoutId;
    private MultiViewAdapter adapter;
    private int currentPage = 0;
    private boolean isLoading = false;
    private boolean canLoadMore = true;

    public InfiniteLoadingHelper(RecyclerView recyclerView, int layoutId) {
        this.layoutId = layoutId;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy >= 0 && !isLoading && canLoadMore && adapter != null && view.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
                    if (manager.getItemCount() > 0 && manager.findLastVisibleItemPosition() + 1 >= manager.getItemCount()) {
                        loadNextPage();
                    }
                }
            }
        });
    }

    /** Called when the next page (1, 2, ...) should be loaded. */
    public abstract void onLoadNextPage(int page);

    /** The page asked for has arrived: hides the loading layout and allows the next one. */
    public void markCurrentPageLoaded() {
        isLoading = false;
        if (adapter != null) {
            adapter.setLoadingShown(false);
        }
    }

    /** No more pages: hides the loading layout and stops asking. */
    public void markAllPagesLoaded() {
        canLoadMore = false;
        markCurrentPageLoaded();
    }

    /** For MultiViewAdapter: the adapter showing this helper's loading layout. */
    public void attach(MultiViewAdapter adapter) {
        this.adapter = adapter;
    }

    /** For MultiViewAdapter: the loading layout. */
    public int getLayoutId() {
        return layoutId;
    }

    private void loadNextPage() {
        isLoading = true;
        onLoadNextPage(++currentPage);
        if (isLoading) {
            adapter.setLoadingShown(true);
        }
    }
}
