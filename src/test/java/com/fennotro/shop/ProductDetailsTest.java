/*
 * Checks the product details screen, opened with a product id extra, and the reviews page reached
 * from it. The tests cover how variant chips switch the price and how the cart counter mirrors the
 * quantity stored on the server. They also cover wishlist toggling, editing the customer's own
 * review, the stock limit and an unknown id. The review added for one test is removed from the
 * shared table in a finally block.
 */
package com.fennotro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import com.google.android.material.chip.Chip;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.ReviewActivity;
import com.fennotro.server.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    @Before
    public void boot() {
        Host.boot();
        Shop.signIn();
    }

    /**
     * Returns once the product has loaded or the screen is finishing, which is how an unknown id
     * ends, so callers can check either.
     */
    static ProductDetailsActivity open(String productId) {
        ProductDetailsActivity details = Host.start(new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("ProductID", productId));
        Host.idleUntil(() -> details.product != null || details.isFinishing(), 10_000);
        return details;
    }

    @Test
    public void detailsShowTheProductAndTheCounterFollowsTheServersQuantity() {
        ProductDetailsActivity details = open("1");
        assertEquals("Basmati Rice", details.productName.getText().toString());
        assertEquals("Daawat", details.brandName.getText().toString());
        assertEquals("4.2 Ratings", details.rating.getText().toString());
        Spanned description = (Spanned) details.description.getText();
        assertTrue(description.toString().contains("Aged long-grain rice."));
        // The description is rendered as styled text and must carry exactly one image span
        // alongside its words.
        assertEquals(1, description.getSpans(0, description.length(), ImageSpan.class).length);
        Host.idleUntil(() -> details.reviewView.getChildCount() == 3, 10_000);

        assertEquals(2, details.chipGroup.getChildCount());
        assertEquals("135", details.amount.getText().toString());
        assertEquals("150", details.previousAmount.getText().toString());
        // Worked discount: from 150 down to 135 is 15 off, which is 10% of 150.
        assertEquals("-10%", details.discount.getText().toString());
        // The second chip's variant has no discount, so the discount view hides; picking the first
        // chip again restores its price and unchecks the second.
        details.chipGroup.getChildAt(1).performClick();
        assertEquals("700", details.amount.getText().toString());
        assertEquals(View.GONE, details.discountView.getVisibility());

        details.chipGroup.getChildAt(0).performClick();
        assertEquals("135", details.amount.getText().toString());
        assertFalse(((Chip) details.chipGroup.getChildAt(1)).isChecked());
        details.addToCartView.performClick();
        // The add is checked on the server, and the counter then shows the stored quantity of 1.
        Host.idleUntil(() -> Shop.cartLine("101") != null, 10_000);
        assertEquals("1", details.count.getText().toString());
        details.addView.performClick();
        Host.idleUntil(() -> details.count.getText().toString().equals("2"), 10_000);
        assertEquals(2, Shop.cartLine("101").optInt("quantity"));
        details.removeView.performClick();
        Host.idleUntil(() -> details.count.getText().toString().equals("1"), 10_000);
        // At 1 the minus goes no lower; the next plus reaches 2, and no quantity warning is
        // toasted.
        details.removeView.performClick();
        details.addView.performClick();
        Host.idleUntil(() -> details.count.getText().toString().equals("2"), 10_000);
        assertFalse(ShadowToast.showedToast("Please choose a quantity"));
    }

    @Test
    public void wishlistIconsAddAndRemoveAndTheOwnReviewIsEdited() throws Exception {
        // The review id is built from the account id so it belongs to this customer alone; the
        // finally block removes it from the shared reviews table.
        JSONObject mine = new JSONObject().put("review_id", "r" + Shop.account.id()).put("product_id", "2").put("customer_id", Shop.account.id())
                .put("customer_name", "Test").put("rating", "3").put("review", "Was fine.").put("date", "2024-05-01 09:00:00");
        Host.server().store.table("reviews").add(mine);
        try {
            ProductDetailsActivity details = open("2");
            Host.idleUntil(() -> details.reviewText.getText().toString().equals("Was fine."), 10_000);
            assertEquals(3f, details.ratingBarCust.getRating(), 0);

            details.addWishlistIcon.performClick();
            Host.idleUntil(() -> details.removeWishlistIcon.getVisibility() == View.VISIBLE, 10_000);
            assertEquals(1, wishes());
            details.removeWishlistIcon.performClick();
            Host.idleUntil(() -> details.addWishlistIcon.getVisibility() == View.VISIBLE, 10_000);
            assertEquals(0, wishes());

            // A blank review is refused with a toast before anything is saved.
            details.reviewText.setText(" ");
            details.editReview.performClick();
            Host.idleUntil(() -> "Please write your review".equals(ShadowToast.getTextOfLatestToast()), 10_000);
            details.ratingBarCust.setRating(5);
            details.reviewText.setText("Fresh and clean.");
            details.editReview.performClick();
            Host.idleUntil(() -> "Your review is saved".equals(ShadowToast.getTextOfLatestToast()), 10_000);
            // The saved values are read from the very object placed in the store, so the server
            // must update that record in place.
            assertEquals("5", mine.getString("rating"));
            assertEquals("Fresh and clean.", mine.getString("review"));
        } finally {
            Host.server().store.table("reviews").remove(mine);
        }
    }

    /**
     * Counts only the signed-in customer's wishlist records, so others in the shared table leave
     * the result unchanged.
     */
    static int wishes() {
        int count = 0;
        for (JSONObject wish : Host.server().store.table("wishlist")) {
            count += wish.optString("customer_id").equals(Shop.account.id()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void moreThanIsInStockIsRefusedAndAnUnknownProductClosesTheScreen() throws Exception {
        // Variant 401 seeded at 3 is all that is in stock, so the plus is refused and both the
        // counter and the stored line stay at 3.
        Shop.addToCart("401", 3);
        ProductDetailsActivity details = open("4");
        assertEquals("3", details.count.getText().toString());
        details.addView.performClick();
        Host.idleUntil(() -> "Only 3 left in stock".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals("3", details.count.getText().toString());
        assertEquals(3, Shop.cartLine("401").optInt("quantity"));

        // An id the server doesn't know makes the screen finish instead of showing a product.
        assertTrue(open("999").isFinishing());
    }

    @Test
    public void reviewsPageInFromTheOffsetUntilTheTotal() {
        ProductDetailsActivity details = open("1");
        details.viewAll.performClick();
        ReviewActivity reviews = Shop.next(details);
        // All five reviews load, matching the total the server reports, in the order checked
        // below.
        Host.idleUntil(() -> reviews.loadedCount == 5, 10_000);
        assertEquals(5, reviews.totalCount);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < reviews.reviewList.size(); i++) {
            names.add(reviews.reviewList.get(i).customerName);
        }
        assertEquals(Arrays.asList("Asha Patil", "Ravi Kumar", "Meena Shah", "Imran Ali", "Sunita Rao"), names);
        // Lets pending work run a little longer, so a load past the total would show in the
        // adapter count, which must stay 5.
        Host.idleUntil(() -> true, 200);
        assertEquals(5, reviews.reviewAdapter.getItemCount());
    }
}
