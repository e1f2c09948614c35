/*
 * Robolectric tests drive the shop tab and the screens it opens against the Host server's store.
 * They check what each section lists from the seeded catalogue, and how cart counts and stock
 * limits show on screen. Each test boots Host, signs in through Shop and loads the tab with
 * loadedTab. It then follows each started activity with Shop.next, called on the screen that
 * launched it. card waits for a RecyclerView position to be laid out before returning its view.
 * The last test edits the shared shop seed in place and restores it in finally.
 */
package com.fennotro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.ecommerce.SearchActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTabTest {

    @Before
    public void boot() {
        Host.boot();
    }

    /**
     * Opens the tab and waits, up to the 10_000 limit, until every section and the promo block are
     * visible, so callers can read all section contents without racing the loads.
     */
    static EcommerceFragmentNew loadedTab() {
        EcommerceFragmentNew shop = Shop.openTab();
        Host.idleUntil(() -> shop.glCategories.getVisibility() == View.VISIBLE && shop.llFlashSale.getVisibility() == View.VISIBLE
                && shop.glTopProducts.getVisibility() == View.VISIBLE && shop.llBestSellers.getVisibility() == View.VISIBLE
                && shop.glFeaturedProducts.getVisibility() == View.VISIBLE && shop.carouselView.getVisibility() == View.VISIBLE
                && shop.getView().findViewById(R.id.llPromoProducts).getVisibility() == View.VISIBLE, 10_000);
        return shop;
    }

    @Test
    public void shopTabShowsEverySectionAndTheCartCount() throws Exception {
        Shop.signIn();
        Shop.addToCart("301", 2);
        EcommerceFragmentNew tab = loadedTab();
        // Two units of one product were added, yet the count waited for is 1, so cartCount counts
        // cart lines rather than units.
        Host.idleUntil(() -> tab.cartCount == 1, 10_000);
        // The carousel's first child is a RecyclerView, and its adapter holding 2 items means two
        // slides were built; after that the slider shimmer is GONE.
        assertEquals(2, ((RecyclerView) tab.carouselView.getChildAt(0)).getAdapter().getItemCount());
        assertEquals(View.GONE, tab.shimmerSliderLayout.getVisibility());

        // The grid has six cells while only four category names are read from it.
        assertEquals(6, tab.glCategories.getChildCount());
        assertEquals(Arrays.asList("Groceries", "Personal care", "Electronics", "Home"), Shop.names(tab.glCategories, R.id.tvCategoryName));
        // The sixth cell is INVISIBLE rather than GONE, so it keeps its grid slot without showing.
        assertEquals(View.INVISIBLE, tab.glCategories.getChildAt(5).getVisibility());

        assertEquals(Arrays.asList("Masala Chips", "Wired Earphones"), Shop.names(tab.llFlashSale, R.id.tvProductName));
        // 5 * 3600_000L is five hours in milliseconds. The seed's flash sale lasts 6 hours (the
        // value the last test restores), so the remaining time is just under six hours and passes
        // this bound.
        assertTrue(tab.countdownView.getRemainTime() > 5 * 3600_000L);
        // The tab shows four top products, while the view-all screen in a later test holds five.
        assertEquals(Arrays.asList("Basmati Rice", "Toor Dal", "Aloe Face Wash", "Wired Earphones"), Shop.names(tab.glTopProducts, R.id.tvProductName));
        assertEquals(Arrays.asList("Basmati Rice", "Masala Chips", "Wired Earphones"), Shop.names(tab.llBestSellers, R.id.tvProductName));
        // Prices show as the rupee sign, a space and the amount, here 135 for the first best
        // seller.
        assertEquals("₹ 135", Shop.text(tab.llBestSellers.getChildAt(0), R.id.tvAmount));
        assertEquals(4, tab.glFeaturedProducts.getChildCount());
        // Each section's shimmer placeholder must be GONE once its content has loaded.
        for (View shimmer : new View[]{tab.shimmerCategoriesLayout, tab.shimmerFlashView, tab.shimmerTopProductsView, tab.shimmerBestSellersView, tab.shimmerFeaturedProductsView}) {
            assertEquals(View.GONE, shimmer.getVisibility());
        }
    }

    @Test
    public void categoryCellsAndViewAllOpenCategoriesAndSubCategoriesWithTheirProducts() {
        Shop.signIn();
        EcommerceFragmentNew tab = loadedTab();
        tab.glCategories.getChildAt(0).performClick();
        // The category screen is started from the home activity that hosts the tab, so Shop.next
        // reads it from Shop.home.
        CategoryActivity groceries = Shop.next(Shop.home);
        Host.idleUntil(() -> groceries.glProducts.getChildCount() > 0 && groceries.llSubCategories.getChildCount() > 0, 10_000);
        assertEquals("Groceries", groceries.getSupportActionBar().getTitle());
        // The chips item listed here also shows under Snacks below.
        assertEquals(Arrays.asList("Basmati Rice", "Toor Dal", "Masala Chips"), Shop.names(groceries.glProducts, R.id.tvProductName));
        assertEquals(View.VISIBLE, groceries.subCategoriesSection.getVisibility());
        // Index 1 of the sub-category row is Snacks, since the full list below places Staples
        // first under Groceries.
        groceries.llSubCategories.getChildAt(1).performClick();
        SubCategoryActivity snacks = Shop.next(groceries);
        Host.idleUntil(() -> snacks.glProducts.getChildCount() > 0, 10_000);
        assertEquals("Snacks", snacks.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Masala Chips"), Shop.names(snacks.glProducts, R.id.tvProductName));

        tab.categoryViewAll.performClick();
        CategoriesActivity all = Shop.next(Shop.home);
        // The all-categories list flattens the tree: each top-level category is followed by its
        // sub-categories, seven entries in all.
        assertEquals(Arrays.asList("Groceries", "Staples", "Snacks", "Personal care", "Skin care", "Electronics", "Home"), Shop.names(all.categoriesLayout, R.id.tvCategoryName));
        // Index 5 is the top-level Electronics entry and opens a CategoryActivity. Index 4 below
        // is the nested Skin care entry and opens a SubCategoryActivity, so the screen opened
        // depends on the entry's level.
        all.categoriesLayout.getChildAt(5).performClick();
        CategoryActivity electronics = Shop.next(all);
        Host.idleUntil(() -> electronics.glProducts.getChildCount() > 0, 10_000);
        assertEquals(Arrays.asList("Wired Earphones"), Shop.names(electronics.glProducts, R.id.tvProductName));
        all.categoriesLayout.getChildAt(4).performClick();
        SubCategoryActivity skinCare = Shop.next(all);
        Host.idleUntil(() -> skinCare.glProducts.getChildCount() > 0, 10_000);
        assertEquals(Arrays.asList("Aloe Face Wash"), Shop.names(skinCare.glProducts, R.id.tvProductName));
    }

    @Test
    public void viewAllShowsTheWholeSectionWhoseCardsOpenDetailsAndAddToTheCart() {
        Shop.signIn();
        EcommerceFragmentNew tab = loadedTab();
        // Each view-all link opens a ProductsActivity titled after its section; the first two are
        // checked only by title.
        tab.bestSellersViewAll.performClick();
        assertEquals("Best sellers", Shop.<ProductsActivity>next(Shop.home).getSupportActionBar().getTitle());
        tab.featuredProductsViewAll.performClick();
        assertEquals("Featured products", Shop.<ProductsActivity>next(Shop.home).getSupportActionBar().getTitle());
        tab.topProductsViewAll.performClick();
        ProductsActivity top = Shop.next(Shop.home);
        assertEquals("Top products", top.getSupportActionBar().getTitle());
        // Five products here against four on the tab, so view-all shows the whole section.
        assertEquals(5, top.productsAdapter.getItemCount());

        // Tapping the add control puts one unit in the cart, and the card text updates
        // asynchronously, hence the wait.
        card(top, 0).findViewById(R.id.addView).performClick();
        Host.idleUntil(() -> Shop.text(card(top, 0), R.id.tvCartCount).equals("1 in cart"), 10_000);
        // The cart line is keyed "101", while the details screen below receives product id "1" for
        // the same card, so cart keys and product ids differ.
        assertEquals(1, Shop.cartLine("101").optInt("quantity"));
        // A second tap raises the same line to 2 rather than adding another line.
        card(top, 0).findViewById(R.id.addView).performClick();
        Host.idleUntil(() -> Shop.text(card(top, 0), R.id.tvCartCount).equals("2 in cart"), 10_000);

        // Tapping the card body, not its add control, opens the details screen.
        card(top, 0).performClick();
        assertEquals("1", Shop.<ProductDetailsActivity>next(top).productId);
    }

    /**
     * Waits up to 1000 for the layout manager to hold a view at position, then looks it up again;
     * positions not yet laid out have no view.
     */
    static View card(ProductsActivity activity, int position) {
        Host.idleUntil(() -> activity.productsRecyclerView.getLayoutManager().findViewByPosition(position) != null, 1000);
        return activity.productsRecyclerView.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void addingMoreThanIsInStockIsRefusedAndTheCardKeepsItsCount() throws Exception {
        Shop.signIn();
        Shop.addToCart("501", 2);
        EcommerceFragmentNew tab = loadedTab();
        tab.topProductsViewAll.performClick();
        ProductsActivity top = Shop.next(Shop.home);
        // Card 3 already reads "2 in cart" from the two units of 501 added before the tab loaded.
        assertEquals("2 in cart", Shop.text(card(top, 3), R.id.tvCartCount));
        card(top, 3).findViewById(R.id.addView).performClick();
        // A third unit exceeds the stock of 2, so the refusal comes as a toast, and both the
        // stored quantity and the card stay at 2.
        Host.idleUntil(() -> "Only 2 left in stock".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals(2, Shop.cartLine("501").optInt("quantity"));
        assertEquals("2 in cart", Shop.text(card(top, 3), R.id.tvCartCount));
    }

    @Test
    public void menuSearchFindsByNameOrBrandAndTheCartIconOpensTheCart() {
        Shop.signIn();
        Shop.openTab();
        // Search and cart are options-menu items of the home activity, so they are clicked through
        // its shadow rather than through the tab.
        shadowOf(Shop.home).clickMenuItem(R.id.miSearch);
        SearchActivity search = Shop.next(Shop.home);
        // The query is not part of the product's name, so the single hit comes from another field
        // of the product; passing true submits the query at once.
        search.searchView.setQuery("himalaya", true);
        Host.idleUntil(() -> search.glProducts.getChildCount() > 0, 10_000);
        assertEquals(Arrays.asList("Aloe Face Wash"), Shop.names(search.glProducts, R.id.tvProductName));
        search.glProducts.getChildAt(0).performClick();
        assertEquals("4", Shop.<ProductDetailsActivity>next(search).productId);

        // A query with no match shows emptyView and leaves the grid with no children.
        search.searchView.setQuery("laptop", true);
        Host.idleUntil(() -> search.emptyView.getVisibility() == View.VISIBLE, 10_000);
        assertEquals(0, search.glProducts.getChildCount());

        shadowOf(Shop.home).clickMenuItem(R.id.miCart);
        assertTrue(Shop.next(Shop.home) instanceof CartActivity);
    }

    @Test
    public void aFlashSaleThatHasEndedIsHidden() throws Exception {
        // The seed object is edited in place, and a negative hours value marks the sale as ended,
        // which should hide the whole flash sale layout.
        JSONObject sale = Host.server().store.seed("shop").getJSONObject("flash_sale");
        sale.put("hours", -1);
        try {
            Shop.signIn();
            EcommerceFragmentNew tab = Shop.openTab();
            Host.idleUntil(() -> tab.flashSaleLayout.getVisibility() == View.GONE, 10_000);
        } finally {
            // Puts back 6 hours so later tests, including the five-hour countdown check, see the
            // original seed.
            sale.put("hours", 6);
        }
    }
}
