/*
 * Tests the maintenance part of the app: the tab with its banner and product rows, picking a car
 * and searching, the product list's three sort tabs, the product detail with its call button and
 * related products, image loading with its disk cache, and paging that stops after an empty page.
 * A CookieHandler installed before each test records every URL the app's connections request, and
 * count() lets tests prove how many requests went out. maintenanceTab(), tapRow() and pickCar()
 * drive the screens as a user would, and results between picker levels are handed back explicitly.
 */
package com.raltelix.cheyixing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelix.cheyixing.common.Config;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.media.MediaManager;
import com.raltelix.cheyixing.model.baoyang.ProductInfo;
import com.raltelix.cheyixing.model.settings.CarChild;
import com.raltelix.cheyixing.model.settings.CarModel;
import com.raltelix.cheyixing.model.settings.CarStyle;
import com.raltelix.cheyixing.ui.main.ContentSlidingMenuFragment;
import com.raltelix.cheyixing.ui.main.MainActivity;
import com.raltelix.cheyixing.ui.maintenance.MaintenanceActivity;
import com.raltelix.cheyixing.ui.maintenance.ProductDetialActivity;
import com.raltelix.cheyixing.ui.maintenance.ProductListActivity;
import com.raltelix.cheyixing.ui.setting.CarChildActivity;
import com.raltelix.cheyixing.ui.setting.CarModelActivity;
import com.raltelix.cheyixing.ui.setting.CarStyleActivity;
import com.raltelix.cheyixing.util.Md5;
import com.raltelix.cheyixing.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

    /** Every URL the app asks for: the JDK's HttpURLConnection consults the cookie handler on each request. */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void watchRequests() {
        requests.clear();
        // The handler only records URLs; it is installed before every test and removed after, so
        // counts never span two tests.
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                requests.add(uri.toString());
                // Returning an empty map adds no Cookie header to the request.
                return Collections.emptyMap();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
    }

    @After
    public void stopWatching() {
        CookieHandler.setDefault(null);
    }

    /**
     * Matching is by substring, so "ListProductPoster" also counts the paged URLs; the list is
     * locked while iterating because connection threads may add to it.
     */
    static int count(String part) {
        int n = 0;
        synchronized (requests) {
            for (String r : requests) {
                n += r.contains(part) ? 1 : 0;
            }
        }
        return n;
    }

    /** A page request shows the progress dialog until its answer. */
    static boolean asking() {
        // True only while the newest dialog is still showing.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    static MaintenanceActivity maintenanceTab(MainActivity main) {
        // The second tab button switches the content to MaintenanceActivity, and the wait ends
        // once its first load fills the adapter to 11 entries.
        main.findViewById(R.id.main_tab_bnt2).performClick();
        AppHost.idle();
        MaintenanceActivity tab = (MaintenanceActivity) ((ContentSlidingMenuFragment) Config.mainFragment).getCurrentActivity();
        ListView list = (ListView) tab.findViewById(R.id.listView);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 11);
        return tab;
    }

    /** Taps the first row whose item matches, as the user does. */
    @SuppressWarnings("unchecked")
    static <T> void tapRow(AdapterView<?> list, Predicate<T> which) {
        for (int i = 0; i < list.getCount(); i++) {
            if (which.test((T) list.getItemAtPosition(i))) {
                // The row view is built afresh, and the position also serves as the id, so the
                // list's item listener receives that position.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int[] stars(View v) {
        int[] res = new int[5];
        int[] ids = { R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5 };
        for (int i = 0; i < 5; i++) {
            // getCreatedFromResId gives the drawable resource each star was loaded from, so a
            // rating reads as full, half and empty stars.
            res[i] = shadowOf(((ImageView) v.findViewById(ids[i])).getDrawable()).getCreatedFromResId();
        }
        return res;
    }

    static int width(ImageView v) {
        // Anything other than a BitmapDrawable reads 0, so waitFor can poll until a decoded bitmap
        // is set.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** Runs the car picker from brand to style; its result, as the picker hands it up. */
    static Intent pickCar(Intent start, String brand, String model, int styleId) {
        // Results go back up deepest first with RESULT_OK; the style level has already finished
        // with its result once its row is tapped.
        assertEquals(CarModelActivity.class.getName(), start.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(CarModelActivity.class, start).setup().get();
        ListView brands = (ListView) picker.findViewById(R.id.listView);
        // Only the brand list is waited for, because the model and style levels are tapped
        // straight after setup, so their rows exist by then.
        AppHost.waitFor(() -> brands.getAdapter() != null);
        tapRow(brands, (CarModel m) -> brand.equals(m.name));
        ShadowActivity.IntentForResult toChild = shadowOf(picker).getNextStartedActivityForResult();
        Activity child = Robolectric.buildActivity(CarChildActivity.class, toChild.intent).setup().get();
        tapRow((ListView) child.findViewById(R.id.listView), (CarChild c) -> model.equals(c.name));
        ShadowActivity.IntentForResult toStyle = shadowOf(child).getNextStartedActivityForResult();
        Activity style = Robolectric.buildActivity(CarStyleActivity.class, toStyle.intent).setup().get();
        tapRow((ListView) style.findViewById(R.id.listView), (CarStyle s) -> s.id == styleId);
        shadowOf(child).receiveResult(toStyle.intent, Activity.RESULT_OK, shadowOf(style).getResultIntent());
        shadowOf(picker).receiveResult(toChild.intent, Activity.RESULT_OK, shadowOf(child).getResultIntent());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void maintenanceTabShowsBannerAndProductsAndSearchesForThePickedCar() {
        MainActivity main = AppHost.launch();
        MaintenanceActivity tab = maintenanceTab(main);
        ListView list = (ListView) tab.findViewById(R.id.listView);
        assertEquals(2, ((ViewGroup) tab.findViewById(R.id.ovalLayout)).getChildCount());
        assertEquals("小保养套餐", text(list.getAdapter().getView(1, null, list), R.id.txt3));

        tab.findViewById(R.id.btn1).performClick();
        // Without a chosen car, the search button starts nothing.
        assertNull("no car chosen: no search", shadowOf(tab).getNextStartedActivity());

        tab.findViewById(R.id.layout2).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // The picker is started from main with request code 10, so the result is delivered to
        // main, which then updates the tab's car text.
        assertEquals(10, picker.requestCode);
        Intent result = pickCar(picker.intent, "大众", "朗逸", 1001);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, result);
        // The car text begins with the brand and model, followed by the style.
        assertTrue(text(tab, R.id.txt1).startsWith("大众 朗逸 "));

        tab.findViewById(R.id.btn1).performClick();
        Intent search = shadowOf(tab).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), search.getComponent().getClassName());
        // The search carries style id 1001, picked above, together with the tab's car text.
        assertEquals(1001, search.getIntExtra("carId", -1));
        assertEquals(text(tab, R.id.txt1), search.getStringExtra("carinfo"));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(tab).getNextStartedActivity();
        assertEquals(ProductDetialActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the product id, which is 1 for this row.
        assertEquals(1, detail.getIntExtra("productinfo", 0));
    }

    @Test
    public void productListSortsByTheChosenTab() {
        AppHost.prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class)
                .putExtra("carinfo", "大众 朗逸 1.6L 自动舒适版").putExtra("carId", 1001);
        ProductListActivity screen = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        AppHost.waitFor(() -> list.getCount() == 10);
        assertEquals("大众", text(screen, R.id.txt1));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("小保养套餐", text(first, R.id.txt3));
        assertEquals("198.0元", text(first, R.id.txt6));
        assertTrue(text(first, R.id.txt7).endsWith("km"));
        int full = R.drawable.star_full, none = R.drawable.star_nomal;
        // Stars follow the rating: the first product has five full, the last has three full and
        // two empty, and row 3 (id 2) has four full and one half.
        assertArrayEquals(new int[] { full, full, full, full, full }, stars(first));
        assertArrayEquals(new int[] { full, full, full, none, none },
                stars(list.getAdapter().getView(list.getCount() - 1, null, list)));
        assertEquals(2, ((ProductInfo) list.getItemAtPosition(3)).id);
        assertArrayEquals(new int[] { full, full, full, full, R.drawable.star_half }, stars(list.getAdapter().getView(3, null, list)));

        screen.findViewById(R.id.tab2).performClick();
        // tab2 sorts by sold count descending, so the wait ends when 1200 leads the list and then
        // every neighbouring pair is checked.
        AppHost.waitFor(() -> ((ProductInfo) list.getItemAtPosition(0)).soldCount == 1200);
        for (int i = 1; i < list.getCount(); i++) {
            assertTrue(((ProductInfo) list.getItemAtPosition(i - 1)).soldCount >= ((ProductInfo) list.getItemAtPosition(i)).soldCount);
        }
        screen.findViewById(R.id.tab3).performClick();
        // tab3 asks the backend with orderby=PRICE exactly once; a third price of 60 marks that
        // the new order has arrived.
        AppHost.waitFor(() -> count("orderby=PRICE") == 1 && ((ProductInfo) list.getItemAtPosition(2)).price == 60);
        // The cheapest price keeps the same two-decimal-or-one format used elsewhere, e.g. 0.01元
        // against 198.0元.
        assertEquals("0.01元", text(list.getAdapter().getView(0, null, list), R.id.txt6));
        for (int i = 1; i < list.getCount(); i++) {
            assertTrue(((ProductInfo) list.getItemAtPosition(i - 1)).price <= ((ProductInfo) list.getItemAtPosition(i)).price);
        }
        tapRow(list, (ProductInfo p) -> p.price == 10);
        // The product priced 10 has id 11.
        assertEquals(11, shadowOf(screen).getNextStartedActivity().getIntExtra("productinfo", 0));
    }

    @Test
    public void productDetailShowsTheProductAndCallsTheShop() {
        MainActivity main = AppHost.launch();
        MaintenanceActivity tab = maintenanceTab(main);
        ListView rows = (ListView) tab.findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent intent = shadowOf(tab).getNextStartedActivity();
        ProductDetialActivity screen = Robolectric.buildActivity(ProductDetialActivity.class, intent).setup().get();
        AppHost.waitFor(() -> text(screen, R.id.txt1).length() > 0);
        assertEquals("小保养套餐", text(screen, R.id.txt1));
        assertEquals("保养", text(screen, R.id.txt2));
        ViewGroup services = (ViewGroup) screen.findViewById(R.id.layout1);
        ViewGroup products = (ViewGroup) screen.findViewById(R.id.layout2);
        assertEquals(3, services.getChildCount());
        assertEquals("工时", ((TextView) services.getChildAt(1)).getText().toString());
        assertEquals("60分钟", ((TextView) products.getChildAt(1)).getText().toString());
        assertEquals(screen.getString(R.string.lbl_mt_service_time) + "60分钟", text(screen, R.id.txt3));
        assertEquals("原价￥298.0", text(screen, R.id.txt4));
        assertEquals("活动价￥198.0", text(screen, R.id.txt5));
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.otherInfoGridView);
        assertEquals("every item shows", 3, grid.getChildCount());
        assertTrue(((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString().endsWith("免费停车"));
        assertEquals("已售出356次", text(screen, R.id.txt6));
        assertEquals("北京东方大众4S店", text(screen, R.id.txt7));
        assertEquals("北京市朝阳区建国路88号", text(screen, R.id.txt8));
        assertEquals("小保养套餐，原厂配件，专业技师施工。", text(screen, R.id.txt9).trim());

        screen.findViewById(R.id.btn2).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        // btn2 calls the shop at once with ACTION_CALL and a tel: URI of its number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01065001234", call.getDataString());

        ListView related = (ListView) screen.findViewById(R.id.listView);
        assertEquals("every related product shows", 2, related.getChildCount());
        tapRow(related, (ProductInfo p) -> p.id == 3);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("productinfo", 0));
        // The flag extra marks a detail opened from another detail; on such a copy, tapping a
        // related product reloads in place, as the null next-activity check below shows.
        assertTrue(next.getBooleanExtra("flag", false));
        // the copy reloads in place for its related products
        ProductDetialActivity copy = Robolectric.buildActivity(ProductDetialActivity.class, next).setup().get();
        AppHost.waitFor(() -> text(copy, R.id.txt1).equals("空调清洗"));
        tapRow((ListView) copy.findViewById(R.id.listView), (ProductInfo p) -> p.id == 1);
        AppHost.waitFor(() -> text(copy, R.id.txt1).equals("小保养套餐"));
        assertNull(shadowOf(copy).getNextStartedActivity());
        assertEquals(screen.getString(R.string.lbl_mt_service_time) + "60分钟", text(copy, R.id.txt3));
    }

    @Test
    public void imagesLoadIntoTheBannerAndAreCached() {
        MainActivity main = AppHost.launch();
        MaintenanceActivity tab = maintenanceTab(main);
        ImageView first = (ImageView) ((ViewGroup) tab.findViewById(R.id.adgallery)).getChildAt(0);
        // Banner pictures are 64 px wide once decoded.
        AppHost.waitFor(() -> width(first) == 64);
        assertEquals(64, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
        String url = HttpCaller.root_url + "images/poster2.png";
        File media = StorageUtils.getDiskCacheDir(main, Config.CACHE_MEDIA);
        // The cache file is named by Md5().getMD5ofStr of the full URL.
        assertTrue(new File(media, new Md5().getMD5ofStr(url)).isFile());
    }

    @Test
    public void mediaCacheServesTheSecondLoadWithoutARequest() throws Exception {
        MainActivity main = AppHost.launch();
        String url = HttpCaller.root_url + "images/poster1.png";
        File cached = new File(StorageUtils.getDiskCacheDir(main, Config.CACHE_MEDIA), new Md5().getMD5ofStr(url));
        ViewGroup front = (ViewGroup) ((ContentSlidingMenuFragment) Config.mainFragment).getCurrentActivity().findViewById(R.id.adgallery);
        AppHost.waitFor(() -> width((ImageView) front.getChildAt(0)) == 64 && width((ImageView) front.getChildAt(2)) == 64);
        // This is the number of requests for poster1 so far; a later load must add none unless it
        // is forced.
        int asked = count(url);
        // the recommend banner fetched it; the maintenance banner shows it again from the cache
        ImageView banner = (ImageView) ((ViewGroup) maintenanceTab(main).findViewById(R.id.adgallery)).getChildAt(1);
        AppHost.waitFor(() -> width(banner) == 64);
        assertEquals(asked, count(url));
        // another picture put in the cache file: a load shows it and asks nothing
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/images/car.png")) {
            // car.png, 32 px wide, overwrites the cached bytes, so a non-forced load showing 32 px
            // proves the picture came from the file and not from the network.
            Files.write(cached.toPath(), in.readAllBytes());
        }
        ImageView second = new ImageView(main);
        MediaManager.getInstance().loadImage(main, url, second, false);
        AppHost.waitFor(() -> width(second) > 0);
        assertEquals(32, width(second));
        assertEquals(asked, count(url));

        ImageView forced = new ImageView(main);
        // true forces a fetch: the 64 px picture returns and exactly one more request goes out.
        MediaManager.getInstance().loadImage(main, url, forced, true);
        AppHost.waitFor(() -> width(forced) > 0);
        assertEquals(64, width(forced));
        assertEquals(asked + 1, count(url));
    }

    @Test
    public void pagingStopsAfterAnEmptyPage() {
        MainActivity main = AppHost.launch();
        MaintenanceActivity tab = maintenanceTab(main);
        ListView list = (ListView) tab.findViewById(R.id.listView);
        LeftMenuTest.swipeToEnd(list);
        // The first swipe loads the next page, bringing the list from 11 to 13; the request at
        // start=12 then returns nothing, and afterwards a third swipe sends no request, so three
        // ListProductPoster requests in all.
        AppHost.waitFor(() -> list.getCount() == 13);
        LeftMenuTest.swipeToEnd(list);
        // Waiting for the dialog to close as well as for the request ensures the empty answer was
        // handled before the next swipe.
        AppHost.waitFor(() -> count("ListProductPoster?start=12") == 1 && !asking());
        LeftMenuTest.swipeToEnd(list);
        assertFalse(asking());
        assertEquals(3, count("ListProductPoster"));
        assertEquals(13, list.getCount());
        tab.findViewById(R.id.adgallery).performClick(); // the banner still opens its own poster
        assertEquals("https://example.com/poster/4", shadowOf(tab).getNextStartedActivity().getDataString());

        // The product list follows the same rule: 10 rows, then 11, then an empty page at start=11
        // ends paging after three requests.
        Intent intent = new Intent(main, ProductListActivity.class).putExtra("carinfo", "大众 朗逸").putExtra("carId", 1001);
        ProductListActivity screen = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        ListView products = (ListView) screen.findViewById(R.id.listView);
        AppHost.waitFor(() -> products.getCount() == 10);
        LeftMenuTest.swipeToEnd(products);
        AppHost.waitFor(() -> products.getCount() == 11);
        LeftMenuTest.swipeToEnd(products);
        AppHost.waitFor(() -> count("start=11") == 1 && !asking());
        LeftMenuTest.swipeToEnd(products);
        assertFalse(asking());
        assertEquals(3, count("AppListPageServiceProduct"));
        assertEquals(11, products.getCount());
    }
}
