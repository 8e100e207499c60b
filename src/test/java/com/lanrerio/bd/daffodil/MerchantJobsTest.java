/*
 * Robolectric tests that walk the merchant features from a login: the merchant list, a merchant's
 * shop with its paged product grid, quantity dialog, cart and orders, and the merchant panel's
 * tabs and stock list. The product and order lists are static on MerchantsActivity, so they
 * outlive a single screen and are emptied before each test. While a page loads, the product list
 * holds a null entry, which is why the waits demand no null as well as a count. Helpers chain:
 * fromServices logs in and follows a tap, merchantGrid waits for the list, shopIntent taps the
 * first merchant, and shop or openShop open it and wait for products. Tests that edit api.data put
 * the original back in a finally block so later tests see the seeded data.
 */
package com.lanrerio.bd.daffodil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lanrerio.bd.daffodil.merchant.MerchantAccountActivity;
import com.lanrerio.bd.daffodil.merchant_service.MerchantListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class MerchantJobsTest extends AppTestBase {

    /**
     * Without this, orders or products left by an earlier test would break the exact size checks
     * and the emptiness check after leaving the shop.
     */
    @Before
    public void emptyTheShop() {
        MerchantsActivity.products.clear();
        MerchantsActivity.orders.clear();
    }

    /** Logs in and taps the services page's view with this id; returns the screen it starts. */
    private static <T extends Activity> T fromServices(int id) {
        HomeActivity home = open(logIn("student@diu.example", "student1"));
        home.findViewById(id).performClick();
        // The activity the tap started is the next one recorded on home. The generic return lets
        // callers assign it to the screen type they expect, and a wrong type fails with a
        // ClassCastException at that assignment.
        return open(shadowOf(home).getNextStartedActivity());
    }

    /** The merchant list, once its grid holds the stand-in's merchants. */
    private static RecyclerView merchantGrid() {
        MerchantListActivity list = fromServices(R.id.relativeLayout_service_merchant);
        RecyclerView grid = list.findViewById(R.id.recyclerView_merchant_list);
        // The seeded data has two merchants, so two children means both rows are bound.
        waitFor(() -> grid.getChildCount() == 2);
        return grid;
    }

    /** The first merchant's shop, once the products on screen are loaded. */
    private static MerchantsActivity shop() {
        // Seven is the first merchant's whole product count in the seeded data, so this waits for
        // every page.
        return shop(7);
    }

    /** The first merchant's shop, once this many products are loaded. */
    private static MerchantsActivity shop(int count) {
        MerchantsActivity shop = open(shopIntent());
        // the pages load while the grid has room for them: with the photos in, all three do
        RecyclerView products = shop.findViewById(R.id.recyclerView_merchant_products);
        waitFor(() -> {
            // A zero scroll still forces a layout pass, as the next frame would, so rows that came
            // in get bound and the grid can reach its end and ask for the next page.
            products.scrollBy(0, 0);
            // An exact count plus no null entry means the last page has arrived and its loading
            // row is gone.
            return MerchantsActivity.products.size() == count && !MerchantsActivity.products.contains(null);
        });
        return shop;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The product cell at this position, laid out: a page that comes in is laid out only once
     * something else asks for it (a photo arriving), so this touches it as a finger would.
     */
    private static View cell(MerchantsActivity shop, int position) {
        // A one-element array, because the lambda can only capture effectively final locals yet
        // must hand the found cell back.
        View[] cell = new View[1];
        waitFor(() -> {
            RecyclerView products = shop.findViewById(R.id.recyclerView_merchant_products);
            products.scrollBy(0, 0);
            cell[0] = products.getChildAt(position);
            // getChildAt counts on-screen children, so the check that this child's adapter
            // position matches keeps a scrolled grid from passing off another product's cell.
            return cell[0] != null && products.getChildAdapterPosition(cell[0]) == position;
        });
        return cell[0];
    }

    /** Taps the product cell at this position, presses + times times and confirms. */
    private static void choose(MerchantsActivity shop, int position, int times) {
        cell(shop, position).performClick();
        // The tap on the cell opens the quantity dialog, which is the latest dialog at this point.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < times; i++) {
            dialog.findViewById(R.id.btn_product_quantity_increase).performClick();
        }
        // The counter text on the dialog acts as its confirm button.
        dialog.findViewById(R.id.textView_product_counter_on_pop).performClick();
        // Waiting for the dismissal keeps the next call's getLatestDialog from finding this same
        // dialog again.
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void merchantListShowsMerchantsAndOpensTheShop() {
        RecyclerView grid = merchantGrid();
        assertEquals("Campus Cafe", text(grid.getChildAt(0), R.id.textView_merchant_name));
        assertEquals("Book Corner", text(grid.getChildAt(1), R.id.textView_merchant_name));
        // The second row, Book Corner, must start the shop with merchantId "2".
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra("merchantId"));
        MerchantsActivity shop = open(intent);
        assertEquals("Book Corner", text(shop.getWindow().getDecorView(), R.id.merchant_name_header));
    }

    @Test
    public void shopTabsSwitchAndLeavingClearsTheLists() {
        MerchantsActivity shop = shop();
        ViewPager pager = shop.findViewById(R.id.fragment_container_merchants);
        // Cart, orders and products map to pager pages 1, 2 and 0; this click order makes every
        // page change start from a different page.
        shop.findViewById(R.id.fragment_pager_my_cart).performClick();
        assertEquals(1, pager.getCurrentItem());
        shop.findViewById(R.id.fragment_pager_my_orders).performClick();
        assertEquals(2, pager.getCurrentItem());
        shop.findViewById(R.id.fragment_pager_product).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Putting one item in first makes sure the orders list is not already empty when the back
        // press is checked to clear it.
        choose(shop, 0, 1);
        shop.findViewById(R.id.merchant_actionbar_back).performClick();
        assertTrue(shop.isFinishing());
        assertTrue(MerchantsActivity.products.isEmpty() && MerchantsActivity.orders.isEmpty());
    }

    @Test
    public void productsPageUntilThereIsNoNextPage() {
        MerchantsActivity shop = shop();
        RecyclerView products = shop.findViewById(R.id.recyclerView_merchant_products);
        // Scrolling by far more than the content height lands on the last row, which asks for the
        // next page.
        products.scrollBy(0, 10000);
        waitFor(() -> MerchantsActivity.products.size() == 7 && !MerchantsActivity.products.contains(null));
        assertEquals("Water", MerchantsActivity.products.get(6).getName());
        waitFor(() -> {
            products.scrollBy(0, 10000);
            // Keeps hitting the end until the "Load Complete" toast shows that paging has stopped.
            return ShadowToast.showedToast("Load Complete");
        });
        // Seven and not eight: no loading row is left behind once paging ends.
        assertEquals(7, products.getAdapter().getItemCount());
    }

    @Test
    public void aFirstPageWithoutNextEndsPaging() {
        // Changes the merchant_bins entry keyed 1db0ck for this test; the finally block restores
        // "1" so other tests get the usual data.
        api.data.getAsJsonObject("merchant_bins").addProperty("1db0ck", "2");
        try {
            RecyclerView grid = merchantGrid();
            // With the edited entry, the second merchant's shop gets a single page of two products
            // and no next page, so the toast must come after the first answer.
            grid.getChildAt(1).performClick();
            open(shadowOf((Activity) grid.getContext()).getNextStartedActivity());
            waitFor(() -> ShadowToast.showedToast("Load Complete"));
            assertEquals(2, MerchantsActivity.products.size());
        } finally {
            api.data.getAsJsonObject("merchant_bins").addProperty("1db0ck", "1");
        }
    }

    @Test
    public void chosenQuantityFillsTheCartAndClearingEmptiesIt() {
        MerchantsActivity shop = shop();
        // Four of product 0 and one of product 1; the cart rows follow that order.
        choose(shop, 0, 4);
        choose(shop, 1, 1);
        shop.findViewById(R.id.fragment_pager_my_cart).performClick();
        ListView cart = shop.findViewById(R.id.products_cart);
        waitFor(() -> cart.getChildCount() == 2);
        assertEquals("Tea", text(cart.getChildAt(0), R.id.my_cart_list_product_title));
        assertEquals("4", text(cart.getChildAt(0), R.id.my_cart_list_product_quantity));
        // Worked totals: four Teas at 15 each give 60.0, the one item of product 1 adds 40, and
        // 100 plus 3.5 VAT gives the 103.5 total.
        assertEquals("60.0", text(cart.getChildAt(0), R.id.my_cart_list_product_cost));
        assertEquals("3.5", text(shop.getWindow().getDecorView(), R.id.textView_my_cart_vat));
        assertEquals("103.5", text(shop.getWindow().getDecorView(), R.id.textView_my_cart_total_cost));
        shop.findViewById(R.id.button_my_cart_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> cart.getAdapter().getCount() == 0);
        assertEquals("0", text(shop.getWindow().getDecorView(), R.id.textView_my_cart_total_cost));
    }

    @Test
    public void aProductInTheCartCanBeRaisedToItsWholeStock() {
        MerchantsActivity shop = shop();
        // Two presses, then nine more on the same product. The asserted count of 10 with "0
        // (Stock)" shows the quantity stops at the stock rather than growing with every press.
        choose(shop, 2, 2);
        choose(shop, 2, 9);
        assertEquals("10", text(cell(shop, 2), R.id.textView_product_counter));
        assertEquals("0 (Stock)", text(cell(shop, 2), R.id.textView_product_stock));
        // The first order holds the whole 10, so the second choice raised that order rather than
        // leaving it at its first count.
        assertEquals("10", MerchantsActivity.orders.get(0).getProductCount());
    }

    /** Scrolls the shop's grid to its end until this many products are in, with no page loading. */
    private static void scrollUntil(MerchantsActivity shop, int count) {
        RecyclerView products = shop.findViewById(R.id.recyclerView_merchant_products);
        waitFor(() -> {
            products.scrollBy(0, 10000);
            // "At least" rather than "exactly", since the stop depends on whole pages; no null
            // entry means no page is still loading.
            return MerchantsActivity.products.size() >= count && !MerchantsActivity.products.contains(null);
        });
    }

    /** Gives the first merchant 32 more products, so its pages outrun the screen; returns the merchants to put back. */
    private static JsonArray moreProducts() {
        // The deep copy is taken before the edit and is what callers put back with api.data.add,
        // which replaces the edited array.
        JsonArray merchants = api.data.getAsJsonArray("merchants").deepCopy();
        JsonArray stock = api.data.getAsJsonArray("merchants").get(0).getAsJsonObject().getAsJsonArray("products");
        // Ids 108 to 139 make 32 copies, so the first merchant has 7 + 32 = 39 products, more than
        // one screen's pages.
        for (int id = 108; id < 140; id++) {
            // Each copy is deep, so changing its id leaves the first product alone.
            JsonObject product = stock.get(0).getAsJsonObject().deepCopy();
            product.addProperty("id", String.valueOf(id));
            stock.add(product);
        }
        return merchants;
    }

    /** The intent that opens the first merchant's shop. */
    private static Intent shopIntent() {
        RecyclerView grid = merchantGrid();
        grid.getChildAt(0).performClick();
        return shadowOf((Activity) grid.getContext()).getNextStartedActivity();
    }

    /** Opens the shop as the phone would, once its first products are in. */
    private static ActivityController<MerchantsActivity> openShop(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible. The
        // controller is kept so tests can recreate or destroy it later.
        ActivityController<MerchantsActivity> shop = Robolectric.buildActivity(MerchantsActivity.class, intent).setup();
        // Only the first page is awaited, so later pages are still left for the test to page in.
        waitFor(() -> !MerchantsActivity.products.isEmpty() && !MerchantsActivity.products.contains(null));
        return shop;
    }

    @Test
    public void aProductWithoutANumberIsLeftOut() {
        JsonArray merchants = api.data.getAsJsonArray("merchants").deepCopy();
        JsonArray stock = api.data.getAsJsonArray("merchants").get(0).getAsJsonObject().getAsJsonArray("products");
        // A null sell_price on the first product and a non-numeric quantity on the seventh: both
        // must be dropped, leaving 7 - 2 = 5 products from Coffee to Juice.
        stock.get(0).getAsJsonObject().add("sell_price", JsonNull.INSTANCE);
        stock.get(6).getAsJsonObject().addProperty("quantity", "many");
        try {
            shop(5);   // without the mend: NumberFormatException from the first page's answer
            assertEquals("Coffee", MerchantsActivity.products.get(0).getName());
            assertEquals("Juice", MerchantsActivity.products.get(4).getName());
        } finally {
            api.data.add("merchants", merchants);
        }
    }

    @Test
    public void pagingGoesOnAfterTheShopIsRecreatedAndReloaded() {
        JsonArray merchants = moreProducts();
        try {
            ActivityController<MerchantsActivity> shop = openShop(shopIntent());
            // recreate puts a new activity instance in place of the old one, so shop.get() below
            // returns the new instance while the static product list carries over.
            shop.recreate();
            shop.get().findViewById(R.id.imageView_search_options).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // Calls the popup's listener with the item at index 2 instead of tapping the menu.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));   // Reload
            // without the mends: "Load Complete" after the recreation, one page at most after Reload
            scrollUntil(shop.get(), 39);
            // 39 distinct ids and 39 entries together mean no page was skipped and none was added
            // twice.
            assertEquals(39, MerchantsActivity.products.stream().map(p -> p.getId()).distinct().count());
            assertEquals(39, MerchantsActivity.products.size());
        } finally {
            api.data.add("merchants", merchants);
        }
    }

    @Test
    public void shopLeftWhileAPageLoads() {
        JsonArray merchants = moreProducts();
        try {
            ActivityController<MerchantsActivity> shop = openShop(shopIntent());
            RecyclerView products = shop.get().findViewById(R.id.recyclerView_merchant_products);
            // One long scroll reaches the end of the first page and asks for the next one.
            products.scrollBy(0, 10000);
            products.scrollBy(0, 0);   // lays out the loading footer, as the next frame would
            // The null entry shows a page is still in flight at the moment the shop is left.
            assertTrue(MerchantsActivity.products.contains(null));
            shop.get().findViewById(R.id.merchant_actionbar_back).performClick();
            // The back press only finishes the activity, so the controller drives pause, stop and
            // destroy explicitly.
            shop.pause().stop().destroy();
            // the page's answer comes as the test ends: without the mend, IndexOutOfBoundsException
        } finally {
            api.data.add("merchants", merchants);
        }
    }

    @Test
    public void stockTabLeftBeforeAFailedAnswer() {
        // Edits the merchant_bins entry keyed 6htgo for this test; the finally block puts "1"
        // back.
        api.data.getAsJsonObject("merchant_bins").addProperty("6htgo", "9");
        try {
            HomeActivity home = open(logIn("student@diu.example", "student1"));
            home.findViewById(R.id.textView_service_merchant_panel).performClick();
            openAndLeave(shadowOf(home).getNextStartedActivity());   // without the mend: NullPointerException from getActivity()
            // asked records the addresses requested, so this proves the stock tab's request was
            // sent.
            assertTrue(asked.contains("https://api.myjson.com/bins/6htgo"));
        } finally {
            api.data.getAsJsonObject("merchant_bins").addProperty("6htgo", "1");
        }
    }

    @Test
    public void merchantPanelTabsAndStockDialog() {
        MerchantAccountActivity panel = fromServices(R.id.textView_service_merchant_panel);
        TabLayout tabs = panel.findViewById(R.id.tablayout_merchant_admin);
        ViewPager pager = panel.findViewById(R.id.viewPager_merchant_admin);
        // Going to tab 2 and then back to tab 1 checks that the tabs and the pager stay in step in
        // both directions.
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        ListView stock = panel.findViewById(R.id.listView_stock);
        waitFor(() -> stock.getAdapter() != null && stock.getChildCount() > 0);
        assertEquals(7, stock.getAdapter().getCount());
        // Row 1 opens the update dialog for Coffee, at price 40 with 25 in stock.
        stock.performItemClick(stock.getChildAt(1), 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Coffee", text(dialog.getWindow().getDecorView(), R.id.textView_product_update_pop_pname));
        assertEquals("40", text(dialog.getWindow().getDecorView(), R.id.textView_product_update_pop_pcurrent_price));
        assertEquals("25", text(dialog.getWindow().getDecorView(), R.id.textView_product_update_pop_pcurrent_stock));
        tabs.getTabAt(0).select();
        assertEquals(0, pager.getCurrentItem());
    }
}
