/*
 * Stand-in for the CarouselView library's (com.jama.carouselview) CarouselView: a horizontal,
 * page-snapping list of `size` pages, each inflated from the layout given by the app:resource
 * attribute and bound by the CarouselViewListener when show() is called.
 */
package com.jama.carouselview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.m2recharge.R;

/**
 * Only the resource and size attributes are read here, so the library's other options, such as its
 * page indicator and auto-play settings, have no effect in this stub.
 */
public class CarouselView extends FrameLayout {
    private final RecyclerView recyclerView;
    private CarouselViewListener carouselViewListener;
    private int resource;
    private int size;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CarouselView);
        resource = a.getResourceId(R.styleable.CarouselView_resource, 0);
        size = a.getInt(R.styleable.CarouselView_size, 0);
        a.recycle();
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setCarouselViewListener(CarouselViewListener carouselViewListener) {
        this.carouselViewListener = carouselViewListener;
    }

    /** Builds the pages: each is inflated from the resource layout and bound by the listener. */
    public void show() {
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View page = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
                page.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                return new RecyclerView.ViewHolder(page) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (carouselViewListener != null) {
                    carouselViewListener.onBindView(holder.itemView, position);
                }
            }

            @Override
            public int getItemCount() {
                return size;
            }
        });
    }
}
