/*
 * Stand-in for MultiViewAdapter's (mva2.adapter) ItemBinder: creates and binds the view holders
 * of the items it can bind. Only the members the app calls.
 */
package mva2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ItemBinder<M, VH extends ItemViewHolder<M>> {

    public abstract VH createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(VH holder, M item);

    /** Whether this binder shows the given item. */
    public abstract boolean canBindData(Object item);

    /** Columns an item takes in a grid; one by default. */
    public int getSpanSize(int maxSpanCount) {
        return 1;
    }

    public View inflate(ViewGroup parent, int layoutResId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }
}
