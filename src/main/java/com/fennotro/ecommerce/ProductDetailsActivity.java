/*
 * Shows one product fetched by the id passed in the launching intent, with its variants, price,
 * cart quantity, wishlist state, a short review preview and the user's own review. onCreate starts
 * a product request, a reviews request and an OrderCancelTask against MY_REVIEW_URL, each with
 * this activity as its listener, and the listener callbacks implemented here fill the screen from
 * their results. The shared state is the product and productId fields plus the text held in
 * productID, productDetailsID, count and ratingID: views double as storage that the click handlers
 * read back when they send requests. Cart and wishlist responses land in updateVariantInfo and
 * onWishlistUpdated, which change product and redraw from it.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.m2recharge.R;

import app.common.text.TextFormatter;
import app.util.FieldValidator;
import app.core.ApiEndpoints;
import app.core.AppUtils;
import app.core.ui.ReviewSubmitTask;
import app.core.ui.shop.OrderCancelTask;
import app.core.ui.shop.QuantityUpdateTask;
import app.core.ui.shop.MyReviewListener;
import app.core.ui.shop.HtmlImageGetter;
import app.core.ui.shop.Product;
import app.core.ui.shop.ProductVariant;
import app.core.ui.shop.ProductRequestType;
import app.core.ui.shop.ProductsRequest;
import app.core.ui.shop.Review;
import app.core.ui.shop.ProductsListener;
import app.core.ui.shop.CartListener;
import app.core.ui.shop.ReviewsRequest;
import app.core.ui.shop.WishlistTask;
import app.core.ui.shop.WishlistListener;
import app.core.ui.shop.ReviewsListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements five listener interfaces because every request started here passes this same instance
 * as its listener.
 */
public class ProductDetailsActivity extends AppCompatActivity implements ProductsListener, CartListener, WishlistListener, ReviewsListener, MyReviewListener {

    public RoundRectView discountView, removeView, addView, addToCartView, viewAll, editReview;
    public ImageView addWishlistIcon, removeWishlistIcon, productImage;
    public TextView productName, amount, previousRupee, previousAmount, description, rating, brandName, productID, productDetailsID, discount, count, reviewText, ratingID;
    public LinearLayout previousAmountLayout, countLayout, reviewLayout, reviewView, yourReviewView;
    public ChipGroup chipGroup;
    /**
     * Set from the first element of the product response and null until then; updateWishlistIcon,
     * updateVariantInfo and onWishlistUpdated read it.
     */
    public Product product;
    public RatingBar ratingBar, ratingBarCust;
    /**
     * Stays the empty string until the intent extra is read; sent unchanged by the view-all link
     * and the edit-review button.
     */
    public String productId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        getSupportActionBar().setTitle(R.string.product_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addWishlistIcon = findViewById(R.id.ivAddWishlist);
        removeWishlistIcon = findViewById(R.id.ivRemoveWishlist);
        productName = findViewById(R.id.tvProductName);
        amount = findViewById(R.id.tvAmount);
        previousAmountLayout = findViewById(R.id.llPreviousAmount);
        previousRupee = findViewById(R.id.tvPreviousRupee);
        previousAmount = findViewById(R.id.tvPreviousAmount);
        ratingBar = findViewById(R.id.ratingBar);
        productImage = findViewById(R.id.ivProductImage);
        chipGroup = findViewById(R.id.chipGroup);
        removeView = findViewById(R.id.removeView);
        addView = findViewById(R.id.addView);
        countLayout = findViewById(R.id.countLayout);
        addToCartView = findViewById(R.id.addToCartView);
        description = findViewById(R.id.tvDescription);
        rating = findViewById(R.id.tvRating);
        brandName = findViewById(R.id.tvBrandName);
        productID = findViewById(R.id.tvProductID);
        productDetailsID = findViewById(R.id.tvProductDetailsID);
        discountView = findViewById(R.id.discountView);
        discount = findViewById(R.id.tvDiscount);
        count = findViewById(R.id.tvCount);
        reviewLayout = findViewById(R.id.reviewLayout);
        reviewView = findViewById(R.id.reviewView);
        viewAll = findViewById(R.id.viewAll);
        yourReviewView = findViewById(R.id.yourReviewView);
        editReview = findViewById(R.id.editReview);
        ratingBarCust = findViewById(R.id.ratingBarCust);
        reviewText = findViewById(R.id.tvReview);
        ratingID = findViewById(R.id.tvRatingID);

        // Both the currency sign and the number get the strike-through, so the whole pre-discount
        // price reads as crossed out.
        previousRupee.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        previousAmount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // getting intent
        Intent intent = getIntent();
        // Nothing is loaded without this extra. Then showProductDetails never runs and product
        // stays null, which the cart and wishlist callbacks dereference.
        if(intent.hasExtra("ProductID")) {
            productId = intent.getStringExtra("ProductID");

            // Every value is passed through AppUtils.encode before going into the map; type
            // DETAILS with offset 0 asks for this one product, and the answer is read in
            // showProductDetails.
            HashMap<String, String> productsMap = new HashMap<>();
            productsMap.put("id", AppUtils.encode(productId));
            productsMap.put("type", AppUtils.encode(ProductRequestType.DETAILS.toString()));
            productsMap.put("offset", AppUtils.encode(String.valueOf(0)));
            new ProductsRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiEndpoints.PRODUCTS_URL, productsMap, ProductDetailsActivity.this, Boolean.TRUE).execute();

            // Offset 0 fetches the first page of reviews, used only for the preview block, where
            // showReviews shows at most three of them.
            HashMap<String, String> map = new HashMap<>();
            map.put("product_id", AppUtils.encode(productId));
            map.put("offset", AppUtils.encode("0"));
            new ReviewsRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiEndpoints.REVIEWS_URL, map, ProductDetailsActivity.this, Boolean.FALSE).execute();

            // Asks MY_REVIEW_URL about this product id, with this activity passed as the
            // MyReviewListener.
            new OrderCancelTask(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiEndpoints.MY_REVIEW_URL, productId, ProductDetailsActivity.this, Boolean.TRUE).execute();
        }

        // ReviewActivity loads nothing without a ProductID extra; if this screen had none, the
        // empty productId is passed on.
        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductDetailsActivity.this, ReviewActivity.class);
                intent.putExtra("ProductID", productId);
                startActivity(intent);
            }
        });

        // Sends the rating shown in ratingBarCust, the text in reviewText and the review id that
        // showYourReview wrote into ratingID; before showYourReview runs these views hold whatever
        // the layout gives them.
        editReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ReviewSubmitTask(ProductDetailsActivity.this, ProductDetailsActivity.this, true, String.valueOf(ratingBarCust.getRating()), FieldValidator.getText(reviewText), productId, FieldValidator.getText(ratingID)).execute();
            }
        });
    }

    /**
     * The Up arrow acts like Back: onBackPressed finishes the activity under default handling
     * before super is consulted.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Rebuilds the variant chips from scratch and checks the one at index selected. The check
     * happens after the listener is attached, so setChecked fires it and fills the variant id,
     * price, discount and cart controls for that variant. If selected is outside the list, for
     * example with an empty variant list, no chip is checked and those views keep their previous
     * values.
     */
    public final void showVariants(ArrayList<ProductVariant> variantList, int selected) {
        chipGroup.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for(int i = 0; i < variantList.size(); i++) {

            // Inflated with a null root, so the chip's root layout attributes are not turned into
            // params; addView supplies the group's defaults.
            Chip chip = (Chip) inflater.inflate(R.layout.variant_view, null);
            ProductVariant variant = variantList.get(i);
            // Label is the size and the formatted unit joined by a space.
            chip.setText(variant.size + " " + TextFormatter.format(variant.unit));

            chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        // The variant id lives in productDetailsID's text, which the cart buttons
                        // send as the variant id.
                        productDetailsID.setText(variant.id);

                        BigDecimal actualAmt, discountAmt;
                        // A null or unparseable price is caught and counts as zero.
                        try {
                            actualAmt = new BigDecimal(variant.price);
                        } catch (Exception e) {
                            actualAmt = BigDecimal.ZERO;
                        }

                        try {
                            discountAmt = new BigDecimal(variant.discount);
                        } catch (Exception e) {
                            discountAmt = BigDecimal.ZERO;
                        }

                        // A positive discount is a percentage. Example: price 199, discount 15
                        // gives 15 × 199 / 100 = 29.85, then 199 − 29.85 = 169.15, shown as 169
                        // next to a struck-through 199 and the label -15%. Dividing by 100 always
                        // terminates, so divide needs no scale here. Zero, negative or unparseable
                        // discounts take the else branch.
                        if(discountAmt.compareTo(BigDecimal.ZERO) == 1) {
                            discountView.setVisibility(View.VISIBLE);
                            previousAmountLayout.setVisibility(View.VISIBLE);
                            previousAmount.setText(actualAmt.stripTrailingZeros().toPlainString());
                            discount.setText("-" + discountAmt.stripTrailingZeros().toPlainString() + "%");
                            // price after the percentage discount, rounded to whole units
                            actualAmt = actualAmt.subtract((discountAmt.multiply(actualAmt)).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP);
                        } else {
                            discountView.setVisibility(View.GONE);
                            previousAmountLayout.setVisibility(View.GONE);
                            previousAmount.setText("0");
                            discount.setText("-0%");
                            // stripTrailingZeros turns 250.00 into 2.5E+2; toPlainString then
                            // prints it as 250.
                            actualAmt = actualAmt.stripTrailingZeros();
                        }

                        amount.setText(actualAmt.toPlainString());

                        Integer quantity;
                        try {
                            // cartQuantity arrives as text; anything unparseable is treated as not
                            // in the cart.
                            quantity = Integer.parseInt(variant.cartQuantity);
                        } catch (Exception e) {
                            quantity = 0;
                        }

                        // With items already in the cart the add button gives way to the stepper
                        // showing the stored quantity. Otherwise count is reset to 1, so the
                        // stepper reads 1 as soon as addToCartView is pressed, matching the
                        // quantity that button sends.
                        if(quantity > 0) {
                            addToCartView.setVisibility(View.GONE);
                            countLayout.setVisibility(View.VISIBLE);
                            count.setText(quantity.toString());
                        } else {
                            addToCartView.setVisibility(View.VISIBLE);
                            countLayout.setVisibility(View.GONE);
                            count.setText("1");
                        }
                    }
                }
            });

            chipGroup.addView(chip);

            if(i == selected) {
                chip.setChecked(true);
            }
        }
    }

    /**
     * Shows one of the two wishlist icons according to product.inWishlist, so it may run only
     * after showProductDetails has set product.
     */
    public final void updateWishlistIcon() {
        if(product.inWishlist) {
            addWishlistIcon.setVisibility(View.INVISIBLE);
            removeWishlistIcon.setVisibility(View.VISIBLE);
        } else {
            addWishlistIcon.setVisibility(View.VISIBLE);
            removeWishlistIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProductDetails(ArrayList<Product> productsList) {
        // An empty result closes the screen; otherwise only the first product is used.
        if(productsList.size() > 0) {
            product = productsList.get(0);

            productID.setText(product.id);
            productName.setText(product.name);
            // The brand line is hidden when the brand is empty or the literal text null.
            if(!product.brand.equals("") && !product.brand.equals("null")) {
                brandName.setText(product.brand);
            } else {
                brandName.setVisibility(View.GONE);
            }
            AppUtils.loadImage(ProductDetailsActivity.this, productImage, product.image);

            BigDecimal ratingValue;
            try {
                ratingValue = new BigDecimal(product.rating);
            } catch (Exception e) {
                ratingValue = BigDecimal.ZERO;
            }

            // A zero or unparseable rating hides both the bar and its label; for example 4.50
            // shows four and a half stars and the text 4.5 followed by the ratings string.
            if(ratingValue.compareTo(BigDecimal.ZERO) == 0) {
                ratingBar.setVisibility(View.GONE);
                rating.setVisibility(View.GONE);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                rating.setVisibility(View.VISIBLE);
                ratingBar.setRating(ratingValue.floatValue());
                rating.setText(ratingValue.stripTrailingZeros().toPlainString() + " " + getResources().getString(R.string.ratings));
            }

            updateWishlistIcon();

            // Images inside the HTML description are resolved by HtmlImageGetter, which is given
            // the TextView that will show the text.
            HtmlImageGetter imageGetter = new HtmlImageGetter(ProductDetailsActivity.this, description);
            Spanned htmlText;
            // FROM_HTML_MODE_COMPACT and the flags overload exist only from API 24 (N); older
            // devices use the overload without flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                htmlText = Html.fromHtml(product.description, Html.FROM_HTML_MODE_COMPACT, imageGetter, null);
            } else {
                htmlText = Html.fromHtml(product.description, imageGetter, null);
            }
            description.setText(htmlText);

            // The first variant starts out selected.
            showVariants(product.variants, 0);

            // These handlers are set only after the product arrives. They read ids from productID
            // and productDetailsID rather than from product.
            addToCartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stepper is shown before the cart answers; when updateVariantInfo gets
                    // the result it redraws the chips and the shown count from the returned
                    // quantity.
                    addToCartView.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);
                    new QuantityUpdateTask(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiEndpoints.CART_URL, FieldValidator.getText(productID), FieldValidator.getText(productDetailsID), "1", ProductDetailsActivity.this, Boolean.TRUE, QuantityUpdateTask.INCREASE).execute();
                }
            });

            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the new total, not a step: a count of 2 becomes 3 and 3 is sent with
                    // INCREASE. An unparseable count is taken as 0, so 1 is sent.
                    Integer quantity;
                    try {
                        quantity = Integer.parseInt(count.getText().toString().trim());
                    } catch (Exception e) {
                        quantity = 0;
                    }

                    quantity = quantity + 1;
                    new QuantityUpdateTask(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiEndpoints.CART_URL, FieldValidator.getText(productID), FieldValidator.getText(productDetailsID), quantity.toString(), ProductDetailsActivity.this, Boolean.TRUE, QuantityUpdateTask.INCREASE).execute();
                }
            });

            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer quantity;
                    try {
                        quantity = Integer.parseInt(count.getText().toString().trim());
                    } catch (Exception e) {
                        quantity = 0;
                    }
                    // At a count of 1 the click does nothing, so this button only lowers the
                    // quantity and never sends 0.
                    if(quantity > 1) {
                        quantity = quantity - 1;
                        new QuantityUpdateTask(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiEndpoints.CART_URL, FieldValidator.getText(productID), FieldValidator.getText(productDetailsID), quantity.toString(), ProductDetailsActivity.this, Boolean.TRUE, QuantityUpdateTask.DECREASE).execute();
                    }
                }
            });

            addWishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icons do not flip here; onWishlistUpdated switches them once the server
                    // answers.
                    new WishlistTask(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiEndpoints.WISHLIST_URL, FieldValidator.getText(productID), ProductDetailsActivity.this, Boolean.TRUE, WishlistTask.ADD).execute();
                }
            });

            removeWishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new WishlistTask(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiEndpoints.WISHLIST_URL, FieldValidator.getText(productID), ProductDetailsActivity.this, Boolean.TRUE, WishlistTask.REMOVE).execute();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Cart callback, ignored when the request failed or the id belongs to another product. It
     * finds the variant by id, stores the returned quantity on it and redraws the chips with that
     * variant selected, so the chip listener shows the new count. With no matching variant id the
     * screen is left unchanged.
     */
    @Override
    public void updateVariantInfo(Boolean status, String productId, String variantId, String quantity) {
        if(status && product.id.equals(productId)) {
            ArrayList<ProductVariant> variantList = product.variants;
            for(int i = 0; i < variantList.size(); i++) {
                ProductVariant singleVariant = variantList.get(i);
                if(singleVariant.id.equals(variantId)) {
                    singleVariant.cartQuantity = quantity;
                    variantList.set(i, singleVariant);
                    product.variants = variantList;
                    showVariants(variantList, i);
                    break;
                }
            }
        }
    }

    /**
     * Any action other than WishlistTask.ADD is taken as a removal; the flag is stored on product
     * before the icons are redrawn from it.
     */
    @Override
    public void onWishlistUpdated(Boolean status, String productId, Integer action) {
        if(status && product.id.equals(productId)) {
            Boolean wishlistStatus = false;
            if (action == WishlistTask.ADD) {
                wishlistStatus = true;
            }

            product.inWishlist = wishlistStatus;
            updateWishlistIcon();
        }
    }

    /**
     * An empty reviewId hides the own-review block. Otherwise the id goes into ratingID for the
     * edit button and an unparseable rating shows zero stars; the block's visibility is left as
     * the layout sets it.
     */
    @Override
    public void showYourReview(String reviewId, String ratingStr, String reviewStr, String date) {
        if(reviewId.equals("")) {
            yourReviewView.setVisibility(View.GONE);
        } else {
            ratingID.setText(reviewId);
            BigDecimal reviewRating;
            try {
                reviewRating = new BigDecimal(ratingStr);
            } catch (Exception e) {
                reviewRating = BigDecimal.ZERO;
            }

            ratingBarCust.setRating(reviewRating.floatValue());
            reviewText.setText(reviewStr);
        }
    }

    @Override
    public void showReviews(ArrayList<Review> reviewList) {
        // The preview holds at most three reviews: five received show the first three, two
        // received show both. An empty list hides the whole review section.
        if(reviewList.size() > 0) {
            Integer maxView = 3;
            if(reviewList.size() < 3) {
                maxView = reviewList.size();
            }

            reviewView.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            for(int i = 0; i < maxView; i++) {
                View v = inflater.inflate(R.layout.review_view, null);

                RatingBar ratingBarRev = v.findViewById(R.id.ratingBar);
                TextView name = v.findViewById(R.id.tvCustomerName), review = v.findViewById(R.id.tvReview), reviewDate = v.findViewById(R.id.tvReviewDate);
                View divider = v.findViewById(R.id.divider);

                Review reviewItem = reviewList.get(i);
                name.setText(reviewItem.customerName);
                review.setText(reviewItem.comment);

                BigDecimal reviewRating;
                try {
                    reviewRating = new BigDecimal(reviewItem.rating);
                } catch (Exception e) {
                    reviewRating = BigDecimal.ZERO;
                }

                ratingBarRev.setRating(reviewRating.floatValue());

                String date;
                try {
                    // Dates arrive as yyyy-MM-dd HH:mm:ss and are shown as day, short month name
                    // and year; no Locale is passed, so month names follow the device's default
                    // locale. An unparseable date leaves the field blank.
                    Date dateObj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(reviewItem.date);
                    date = new SimpleDateFormat("dd MMM yyyy").format(dateObj);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = "";
                }

                reviewDate.setText(date);

                // The last preview row drops its divider so the block does not end with a line.
                if(i == (maxView - 1)) {
                    divider.setVisibility(View.GONE);
                }

                reviewView.addView(v);
            }
        } else {
            reviewLayout.setVisibility(View.GONE);
        }
    }
}
