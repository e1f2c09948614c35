/*
 * Stand-in for MultiViewAdapter's (mva2.adapter) ListSection: a list of items that, once added
 * to a MultiViewAdapter, shows in it and tells it about new items. Only the members the app calls.
 */
package mva2.adapter;

import java.util.ArrayList;
import java.util.List;

public class ListSection<M> {
    final List<M> items = new ArrayList<>();
    MultiViewAdapter adapter;

    /** Appends the items and shows them in the adapter the section belongs to. */
    public void addAll(List<M> list) {
        int start = items.size();
        items.addAll(list);
        if (adapter != null) {
            adapter.notifyItemRangeInserted(adapter.positionOf(this) + start, list.size());
        }
    }

    public M get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }
}
