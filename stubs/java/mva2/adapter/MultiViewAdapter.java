/*
 * Stand-in for MultiViewAdapter's (mva2.adapter) MultiViewAdapter: a RecyclerView adapter showing
 * the items of its sections in order, each through the first registered ItemBinder that can bind
 * it, and after them the loading indicator of its InfiniteLoadingHelper while a page loads.
 * Only the members the app calls.
 */
package mva2.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mva2.adapter.util.InfiniteLoadingHelper;

public class MultiViewAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private static final int LOADING_VIEW_TYPE = -1;

    private final List<ItemBinder> binders = new ArrayList<>();
    private final List<ListSection<?>> sections = new ArrayList<>();
    private InfiniteLoadingHelper infiniteLoadingHelper;
    private boolean loadingShown = false;
    private int spanCount = 1;

    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            if (getItemViewType(position) == LOADING_VIEW_TYPE) {
                return spanCount;
            }
            return binders.get(getItemViewType(position)).getSpanSize(spanCount);
        }
    };

    public void registerItemBinders(ItemBinder... itemBinders) {
        Collections.addAll(binders, itemBinders);
    }

    public void addSection(ListSection<?> section) {
        sections.add(section);
        section.adapter = this;
        notifyDataSetChanged();
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    /** The column count of the GridLayoutManager showing this adapter. */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setInfiniteLoadingHelper(InfiniteLoadingHelper helper) {
        infiniteLoadingHelper = helper;
        helper.attach(this);
    }

    /** Shows or hides the loading indicator after the sections' items; for the helper. */
    public void setLoadingShown(boolean shown) {
        if (shown != loadingShown) {
            loadingShown = shown;
            int position = sectionItemCount();
            if (shown) {
                notifyItemInserted(position);
            } else {
                notifyItemRemoved(position);
            }
        }
    }

    int positionOf(ListSection<?> section) {
        int position = 0;
        for (ListSection<?> s : sections) {
            if (s == section) {
                break;
            }
            position += s.size();
        }
        return position;
    }

    private int sectionItemCount() {
        int count = 0;
        for (ListSection<?> s : sections) {
            count += s.size();
        }
        return count;
    }

    private Object getItem(int position) {
        for (ListSection<?> s : sections) {
            if (position < s.size()) {
                return s.get(position);
            }
            position -= s.size();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return sectionItemCount() + (loadingShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= sectionItemCount()) {
            return LOADING_VIEW_TYPE;
        }
        Object item = getItem(position);
        for (int i = 0; i < binders.size(); i++) {
            if (binders.get(i).canBindData(item)) {
                return i;
            }
        }
        throw new IllegalStateException("No ItemBinder can bind " + item);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOADING_VIEW_TYPE) {
            return new ItemViewHolder<>(LayoutInflater.from(parent.getContext()).inflate(infiniteLoadingHelper.getLayoutId(), parent, false));
        }
        return binders.get(viewType).createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (getItemViewType(position) != LOADING_VIEW_TYPE) {
            Object item = getItem(position);
            holder.setItem(item);
            binders.get(getItemViewType(position)).bindViewHolder(holder, item);
        }
    }
}
