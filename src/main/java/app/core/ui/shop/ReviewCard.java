/*
 * Binds Review items into rows of a multi-view list adapter. The adapter asks canBindData whether
 * an item belongs here, has createViewHolder inflate the layout given to the constructor, and then
 * calls bindViewHolder to fill that row. ViewHolder looks up the four child views once for each
 * inflated row, so binding only sets their values.
 */
package app.core.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fennotro.m2recharge.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import mva2.adapter.ItemBinder;
import mva2.adapter.ItemViewHolder;

/**
 * A review's row: the customer, the stars, the text and the day it was written.
 */
public class ReviewCard extends ItemBinder<Review, ReviewCard.ViewHolder> {
    public Context context;
    public Activity activity;
    /**
     * The layout inflated for every row; it has to contain ratingBar, tvCustomerName, tvReview and
     * tvReviewDate, or the holder's lookups return null.
     */
    public int layoutId;

    public ReviewCard(Context context, Activity activity, int layoutId) {
        this.context = context;
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, layoutId));
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof Review;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, Review review) {
        holder.name.setText(review.customerName);
        holder.review.setText(review.comment);
        try {
            // The rating arrives as text, so "4.5" shows four and a half stars; any value that
            // fails to parse falls back to zero stars.
            holder.ratingBar.setRating(Float.parseFloat(review.rating));
        } catch (Exception e) {
            holder.ratingBar.setRating(0);
        }
        try {
            // The stored year-month-day hour:minute:second text is shown as the day, the
            // abbreviated month name and the four-digit year, and the time is dropped.
            holder.date.setText(new SimpleDateFormat("dd MMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(review.date)));
        } catch (ParseException e) {
            // A date that cannot be parsed leaves the field blank rather than keeping a recycled
            // row's old date.
            holder.date.setText("");
        }
    }

    public static class ViewHolder extends ItemViewHolder<Review> {
        public RatingBar ratingBar;
        public TextView name, review, date;

        public ViewHolder(View itemView) {
            super(itemView);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            name = itemView.findViewById(R.id.tvCustomerName);
            review = itemView.findViewById(R.id.tvReview);
            date = itemView.findViewById(R.id.tvReviewDate);
        }
    }
}
