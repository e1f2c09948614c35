/*
 * Binds Product items of a ListSection into grid cards of a MultiViewAdapter, and is itself the
 * CartListener for the add buttons it sets up. Tapping add starts a QuantityUpdateTask for one
 * more of the first variant. Its reply comes back to updateVariantInfo, which writes the server's
 * quantity into matching variants of the list and refreshes the adapter. The next bind then shows
 * the new count. Only the first variant is priced or added from the card.
 */
package app.core.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.m2recharge.R;

import java.math.BigDecimal;

import app.core.ApiEndpoints;
import app.core.AppUtils;
import mva2.adapter.ItemBinder;
import mva2.adapter.ItemViewHolder;
import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;

/**
 * A product's card in a grid: image, name and the first variant's price; a tap opens its details
 * and the add button puts one more of that variant in the cart.
 */
public class ProductCard extends ItemBinder<Product, ProductCard.ViewHolder> implements CartListener {
    public Context context;
    public Activity activity;
    public int layoutId;
    public MultiViewAdapter adapter;
    public ListSection<Product> list;

    public ProductCard(Context context, Activity activity, int layoutId, MultiViewAdapter adapter, ListSection<Product> list) {
        this.context = context;
        this.activity = activity;
        this.layoutId = layoutId;
        this.adapter = adapter;
        this.list = list;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, layoutId));
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof Product;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, final Product product) {
        holder.name.setText(product.name);
        AppUtils.loadImage(context, holder.image, product.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ProductDetailsActivity.class);
                intent.putExtra("ProductID", product.id);
                activity.startActivity(intent);
            }
        });

        // A product without variants has no price to show or add. These views are reset explicitly
        // because recycled holders may still show another product's values.
        if (product.variants.size() == 0) {
            holder.amount.setText("");
            holder.previousAmount.setVisibility(View.GONE);
            holder.discount.setVisibility(View.GONE);
            holder.cartCount.setVisibility(View.GONE);
            holder.addView.setVisibility(View.GONE);
            return;
        }

        final ProductVariant variant = product.variants.get(0);
        // discountedPrice falls back to the raw price text when price or discount is not a number.
        holder.amount.setText(context.getResources().getString(R.string.shop_price, variant.discountedPrice()));
        boolean discounted;
        // A discount that is missing, zero, negative or not a number hides the struck-through old
        // price and the badge. For example, discount "10" on price "250" shows 225 (250 - 25) with
        // 250 struck through and "-10%".
        try {
            discounted = new BigDecimal(variant.discount).compareTo(BigDecimal.ZERO) > 0;
        } catch (Exception e) {
            discounted = false;
        }
        holder.previousAmount.setVisibility(discounted ? View.VISIBLE : View.GONE);
        holder.discount.setVisibility(discounted ? View.VISIBLE : View.GONE);
        holder.previousAmount.setText(variant.price);
        holder.discount.setText("-" + variant.discount + "%");

        int quantity;
        try {
            // A cart quantity that is not an integer counts as 0. The in-cart label is then
            // hidden, and add asks for 1.
            quantity = Integer.parseInt(variant.cartQuantity);
        } catch (Exception e) {
            quantity = 0;
        }
        holder.cartCount.setVisibility(quantity > 0 ? View.VISIBLE : View.GONE);
        holder.cartCount.setText(context.getResources().getString(R.string.shop_in_cart, String.valueOf(quantity)));
        holder.addView.setVisibility(View.VISIBLE);
        // The quantity sent is fixed when the card is bound, as the current cart quantity plus
        // one. It changes only after updateVariantInfo updates the variant and the adapter rebinds
        // the card.
        final int newQuantity = quantity + 1;
        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request shows progress and sends an absolute quantity to CART_URL, marked
                // with the INCREASE action.
                new QuantityUpdateTask(context, activity, ApiEndpoints.CART_URL, product.id, variant.id, String.valueOf(newQuantity), ProductCard.this, Boolean.TRUE, QuantityUpdateTask.INCREASE).execute();
            }
        });
    }

    @Override
    public void updateVariantInfo(Boolean status, String productId, String variantId, String quantity) {
        // On failure QuantityUpdateTask has already shown the server's message. The quantity it
        // passes back is ignored here, so the card keeps its old count.
        if (status) {
            // The loops don't stop at the first match, so every product with this id and every
            // variant with this id get the server's quantity string.
            for (int i = 0; i < list.size(); i++) {
                Product product = list.get(i);
                if (product.id.equals(productId)) {
                    for (ProductVariant variant : product.variants) {
                        if (variant.id.equals(variantId)) {
                            variant.cartQuantity = quantity;
                        }
                    }
                }
            }
            // notifyDataSetChanged rebinds all visible cards. This shows the new in-cart count and
            // sets the next quantity the add button sends.
            adapter.notifyDataSetChanged();
        }
    }

    public static class ViewHolder extends ItemViewHolder<Product> {
        public ImageView image;
        public TextView name, amount, previousAmount, discount, cartCount;
        public View addView;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivProductImage);
            name = itemView.findViewById(R.id.tvProductName);
            amount = itemView.findViewById(R.id.tvAmount);
            previousAmount = itemView.findViewById(R.id.tvPreviousAmount);
            discount = itemView.findViewById(R.id.tvDiscount);
            cartCount = itemView.findViewById(R.id.tvCartCount);
            addView = itemView.findViewById(R.id.addView);
            // Strike-through is set once per holder, because every bind draws the old price the
            // same way.
            previousAmount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
