/*
 * Stand-in for MultiViewAdapter's (mva2.adapter) ItemViewHolder: a RecyclerView.ViewHolder that
 * knows the item it currently shows. Only the members the app calls.
 */
package mva2.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder<M> extends RecyclerView.ViewHolder {
    private M item;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    /** The item this holder was last bound to. */
    public M getItem() {
        return item;
    }

    void setItem(M item) {
        this.item = item;
    }
}
