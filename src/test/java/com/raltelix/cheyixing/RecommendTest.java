/*
 * Drives the recommend tab under Robolectric against the backend AppHost starts: the banner and
 * its dots, the active list and its paging, the group-service and group-buy entries, and the
 * entity manager holding the loaded page. Most tests start from recommend(), which waits for the
 * first page, then tap views and check the intents, toasts and manager state that follow. Pickers
 * are walked by hand with pick(), and their result intents are passed back up in reverse order.
 */
package com.raltelix.cheyixing;

import static com.raltelix.cheyixing.LeftMenuTest.open;
import static com.raltelix.cheyixing.LeftMenuTest.swipeToEnd;
import static com.raltelix.cheyixing.LeftMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.raltelix.cheyixing.common.Config;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.manager.Observer;
import com.raltelix.cheyixing.model.recommend.AppListPageActive;
import com.raltelix.cheyixing.model.recommend.AppListPageActiveEntityManager;
import com.raltelix.cheyixing.ui.main.ContentSlidingMenuFragment;
import com.raltelix.cheyixing.ui.main.MainActivity;
import com.raltelix.cheyixing.ui.maintenance.ProductDetialActivity;
import com.raltelix.cheyixing.ui.recommend.RecommendActivity;
import com.raltelix.cheyixing.ui.recommend.TeamBuyCarActivity;
import com.raltelix.cheyixing.ui.setting.CarChildActivity;
import com.raltelix.cheyixing.ui.setting.CarModelActivity;
import com.raltelix.cheyixing.ui.setting.CarStyleActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    /**
     * Launches the app and takes the main fragment's current screen as the recommend tab,
     * returning only once the list holds 11 rows, so callers always see the first page loaded.
     */
    static RecommendActivity recommend() {
        AppHost.launch();
        RecommendActivity tab = (RecommendActivity) ((ContentSlidingMenuFragment) Config.mainFragment).getCurrentActivity();
        ListView list = (ListView) tab.findViewById(R.id.listView);
        AppHost.waitFor(() -> list.getCount() == 11);
        return tab;
    }

    /**
     * Returns the drawable resource the i-th dot was built from, which is how focused and normal
     * dots are told apart.
     */
    static int dot(ViewGroup dots, int i) {
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bannerActivitiesAndPaging() {
        RecommendActivity tab = recommend();
        ListView list = (ListView) tab.findViewById(R.id.listView);
        ViewGroup dots = (ViewGroup) tab.findViewById(R.id.ovalLayout);
        AppHost.waitFor(() -> dots.getChildCount() == 3);
        assertEquals(R.drawable.dot_focused, dot(dots, 0));
        // Six seconds of main-looper time move the banner on by one: focus passes from dot 0 to
        // dot 1, and the tap below opens poster/2 in an ACTION_VIEW intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(R.drawable.dot_normal, dot(dots, 0));
        assertEquals(R.drawable.dot_focused, dot(dots, 1));
        tab.findViewById(R.id.adgallery).performClick();
        Intent view = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/poster/2", view.getDataString());

        assertEquals("小保养套餐 198元", text(tab.getWindow().getDecorView(), R.id.team_service_tv));
        View row = list.getChildAt(1);
        assertEquals("春季免费检测", text(row, R.id.txt1));
        assertEquals("已有120人报名", text(row, R.id.txt3));

        // Swiping to the end loads the next page, which adds one active: 11 actives in the manager
        // against 12 list rows.
        swipeToEnd(list);
        AppHost.waitFor(() -> list.getCount() == 12);
        assertEquals(11, AppListPageActiveEntityManager.getInstance().getData().getActives().size());
        // A second swipe at the end shows no new dialog; the latest one is still the first
        // swipe's.
        Dialog shown = ShadowDialog.getLatestDialog();
        swipeToEnd(list);
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void buyServiceOpensItsProduct() {
        // The tap inside the block runs while this thread holds the backend's monitor, so it finds
        // no product and starts nothing.
        AppHost.prepare();
        synchronized (AppHost.backend) { // tapped before the list answers: there is no product yet
            Robolectric.buildActivity(MainActivity.class).setup();
            RecommendActivity early = (RecommendActivity) ((ContentSlidingMenuFragment) Config.mainFragment).getCurrentActivity();
            ((View) early.findViewById(R.id.team_service_tv).getParent()).performClick();
            assertNull(shadowOf(early).getNextStartedActivity());
        }
        // Once the page has loaded, the same tap starts the product screen with id 1 in the
        // productinfo extra.
        RecommendActivity tab = recommend();
        ((View) tab.findViewById(R.id.team_service_tv).getParent()).performClick();
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("productinfo", 0));
        ProductDetialActivity detail = Robolectric.buildActivity(ProductDetialActivity.class, intent).setup().get();
        AppHost.waitFor(() -> "小保养套餐".equals(text(detail.getWindow().getDecorView(), R.id.txt1)));
    }

    /**
     * Takes the screen the caller last started for a result, checks its class, builds it and taps
     * the row once the list has more than row items. The picker is returned so the caller can read
     * its result intent; nothing delivers that result on its own.
     */
    static Activity pick(Activity from, Class<? extends Activity> type, int row) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(type, intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.listView);
        AppHost.waitFor(() -> list.getCount() > row);
        list.performItemClick(list.getChildAt(row), row, row);
        return picker;
    }

    /**
     * Taps child 0 of the service entry's grandparent to open the group-buy form, fills it, and
     * taps the car field, which starts a picker the caller must answer.
     */
    static TeamBuyCarActivity teamBuy(RecommendActivity tab, String phone) {
        ((ViewGroup) tab.findViewById(R.id.team_service_tv).getParent().getParent()).getChildAt(0).performClick();
        TeamBuyCarActivity buy = open(TeamBuyCarActivity.class);
        ((EditText) buy.findViewById(R.id.contact_et)).setText("王五");
        ((EditText) buy.findViewById(R.id.phone_et)).setText(phone);
        buy.findViewById(R.id.car_tv).performClick();
        return buy;
    }

    @Test
    public void teamBuyWithGroupBuyCars() throws Exception {
        RecommendActivity tab = recommend();
        // Joins straight through the backend with the phone the first form uses, so that form is
        // refused with error_7 while the second form, with another phone, gets through.
        ActiveTest.call("JoinGroupBuy?gid=1&userName=ww&carStyleId=1001&tel=13600000000");
        TeamBuyCarActivity buy = teamBuy(tab, "13600000000");
        assertEquals("朗逸、卡罗拉团购会", text(buy.getWindow().getDecorView(), R.id.title));
        // Without a car the submit is stopped with cant_submit1; the car request is only peeked,
        // so pick() can still take it.
        buy.findViewById(R.id.submit).performClick();
        assertEquals(buy.getString(R.string.recommend_active_cant_submit1), ShadowToast.getTextOfLatestToast());
        Intent request = shadowOf(buy).peekNextStartedActivityForResult().intent;
        assertTrue(request.getStringExtra("jsonStr").contains("carStyleJson"));
        // Brand row 1, model row 0, style row 1; results are handed back from the innermost out:
        // style to model, model to brand, brand to the form.
        Activity brands = pick(buy, CarModelActivity.class, 1);
        Activity models = pick(brands, CarChildActivity.class, 0);
        Activity styles = pick(models, CarStyleActivity.class, 1);
        shadowOf(models).receiveResult(new Intent(models, CarStyleActivity.class), Activity.RESULT_OK, shadowOf(styles).getResultIntent());
        shadowOf(brands).receiveResult(new Intent(brands, CarChildActivity.class), Activity.RESULT_OK, shadowOf(models).getResultIntent());
        Intent picked = shadowOf(brands).getResultIntent();
        shadowOf(buy).receiveResult(request, Activity.RESULT_OK, picked);
        assertEquals("1.6L 手动舒适版", text(buy.getWindow().getDecorView(), R.id.car_tv));
        buy.findViewById(R.id.submit).performClick();
        AppHost.waitFor(() -> buy.getString(R.string.error_7).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(buy.findViewById(R.id.submit).isEnabled());

        TeamBuyCarActivity other = teamBuy(tab, "13500000000");
        // The second form reuses the same request and picked result instead of walking the pickers
        // again.
        shadowOf(other).receiveResult(request, Activity.RESULT_OK, picked);
        other.findViewById(R.id.submit).performClick();
        AppHost.waitFor(() -> AppListPageActiveEntityManager.getInstance().getData().getGroupBuy().isJoin());
        assertEquals(37, AppListPageActiveEntityManager.getInstance().getData().getGroupBuy().getUserCount());
        assertEquals(buy.getString(R.string.recommend_active_submit_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(other.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void anActiveThatFailsToParseIsPassedOver() throws Exception {
        AppHost.prepare();
        // Reads the first page straight from the backend and drops shopTel from its first active
        // before parsing.
        JSONObject page = new JSONObject(new String(new URL(HttpCaller.base_url
                + "AppListPageActive?start=0&limit=10&latitude=40.2&longitude=116.2").openStream().readAllBytes(), "UTF-8"));
        page.getJSONArray("actives").getJSONObject(0).remove("shopTel");
        AppListPageActiveEntityManager manager = AppListPageActiveEntityManager.getInstance();
        manager.setData(AppListPageActive.parseJSON(page));
        // Marking active 3 joined works on data set by hand, before any screen exists.
        manager.markActiveToJoined(3);
        assertTrue(manager.findActiveInfoById(3).isJoin());

        Robolectric.buildActivity(MainActivity.class).setup();
        RecommendActivity tab = (RecommendActivity) ((ContentSlidingMenuFragment) Config.mainFragment).getCurrentActivity();
        ListView list = (ListView) tab.findViewById(R.id.listView);
        AppHost.idle();
        // The broken active still takes its row, so the count stays 11, but that row is invisible
        // and a tap on it starts no activity.
        assertEquals(View.INVISIBLE, list.getChildAt(1).getVisibility());
        assertEquals(11, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void entityManagerObserverRules() {
        AppHost.prepare();
        AppListPageActiveEntityManager manager = AppListPageActiveEntityManager.getInstance();
        // Each observer appends every call to its own list, so sizes count notifications.
        List<AppListPageActive> first = new ArrayList<>(), second = new ArrayList<>(), late = new ArrayList<>();
        Observer<AppListPageActive> one = first::add, two = second::add;
        manager.addObserver(one);
        manager.addObserver(two);
        // Adding before any data calls nothing at once; both observers hear once when the page
        // arrives.
        assertTrue(first.isEmpty());
        AppHost.waitFor(() -> first.size() == 1);
        assertEquals(1, second.size());
        // An observer added after data exists is called immediately with it.
        manager.addObserver(late::add);
        assertEquals(1, late.size());
        // After removal, marking active 3 notifies first again but not second.
        manager.removeObserver(two);
        manager.markActiveToJoined(3);
        assertEquals(2, first.size());
        assertEquals(1, second.size());
        assertTrue(manager.findActiveInfoById(3).isJoin());
        // An id matching no active notifies no one.
        manager.markActiveToJoined(99);
        assertEquals(2, first.size());
    }
}
