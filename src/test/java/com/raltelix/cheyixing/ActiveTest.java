/*
 * Robolectric tests of activity promotions: opening details from the recommend list, calling the
 * shop, applying with login and input checks, paging the user's joined activities, and parsing
 * ActiveInfo JSON. Helpers from LeftMenuTest and RecommendTest open screens and log in. call hits
 * a backend URL directly, standing for the user's other device, so the app sees changes it did not
 * make itself.
 */
package com.raltelix.cheyixing;

import static com.raltelix.cheyixing.LeftMenuTest.logIn;
import static com.raltelix.cheyixing.LeftMenuTest.open;
import static com.raltelix.cheyixing.LeftMenuTest.swipeToEnd;
import static com.raltelix.cheyixing.LeftMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.raltelix.cheyixing.common.Config;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.model.recommend.ActiveInfo;
import com.raltelix.cheyixing.model.recommend.AppListPageActiveEntityManager;
import com.raltelix.cheyixing.ui.main.MainActivity;
import com.raltelix.cheyixing.ui.recommend.ActiveApplyActivity;
import com.raltelix.cheyixing.ui.recommend.ActiveDetailsActivity;
import com.raltelix.cheyixing.ui.recommend.MyActiveActivity;
import com.raltelix.cheyixing.ui.recommend.RecommendActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ActiveTest {

    /** What another device of the user does at the backend. */
    static void call(String action) throws Exception {
        // Opening and closing the stream is enough to send the request; the response is never
        // read.
        new URL(HttpCaller.base_url + action).openStream().close();
    }

    static ActiveDetailsActivity details(RecommendActivity tab, int row) {
        ListView list = (ListView) tab.findViewById(R.id.listView);
        // getChildAt counts only rows on screen, so row must be a visible position.
        list.performItemClick(list.getChildAt(row), row, row);
        return open(ActiveDetailsActivity.class);
    }

    static ActiveApplyActivity apply(ActiveDetailsActivity details, String count) {
        details.findViewById(R.id.goto_apply).performClick();
        ActiveApplyActivity apply = open(ActiveApplyActivity.class);
        ((EditText) apply.findViewById(R.id.count_et)).setText(count);
        return apply;
    }

    @Test
    public void detailsCallAndApplyNeedsLogin() {
        // Row 1 is activity id 1, as the activeInfoId in the apply intent below shows.
        ActiveDetailsActivity screen = details(RecommendTest.recommend(), 1);
        View root = screen.getWindow().getDecorView();
        assertEquals("已有120人报名", text(root, R.id.userCount));
        assertEquals("主题：春季免费检测", text(root, R.id.theme));
        assertEquals("北京东方大众4S店", text(root, R.id.shopName));
        // The time text joins the date range and the daily hours with a newline.
        assertEquals("2025-03-01 至 2030-06-30\n每天 09:00-17:00", text(root, R.id.timeDesc));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.phone2).getVisibility());
        screen.findViewById(R.id.phone2).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01065001235", call.getDataString());
        // Before login, the apply button starts nothing.
        screen.findViewById(R.id.goto_apply).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Logging in while the details screen stays open is enough; the same button then starts
        // the apply screen.
        logIn((MainActivity) Config.mainActivity, "13800000000", "123456");
        screen.findViewById(R.id.goto_apply).performClick();
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("activeInfoId", 0));
    }

    @Test
    public void applyToActivity() throws Exception {
        RecommendActivity tab = RecommendTest.recommend();
        logIn((MainActivity) Config.mainActivity, "13800000000", "123456");
        ActiveDetailsActivity details = details(tab, 1);
        // The count starts empty to trigger cant_submit1, and 0 then gives cant_submit2, so a
        // count must be present and above zero.
        ActiveApplyActivity apply = apply(details, "");
        View submit = apply.findViewById(R.id.submit);
        // The contact field is prefilled with the logged-in user's name.
        assertEquals("张伟", ((EditText) apply.findViewById(R.id.contact_et)).getText().toString());
        submit.performClick();
        assertEquals(apply.getString(R.string.recommend_active_cant_submit1), ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.count_et)).setText("0");
        submit.performClick();
        assertEquals(apply.getString(R.string.recommend_active_cant_submit2), ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.count_et)).setText("2");
        apply.findViewById(R.id.sex).performClick();
        // Item 1 of the sex dialog is 女, following the M, F, S order of CommonUtil.SEXES.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        submit.performClick();
        // The submit button is disabled once the join succeeds, which marks the answer's arrival.
        AppHost.waitFor(() -> !submit.isEnabled());
        assertEquals("the sex chosen is sent", "女", AppHost.backend.getActiveJoins(1).get(0).getString("gender"));
        assertEquals(apply.getString(R.string.recommend_active_submit_finish), ShadowToast.getTextOfLatestToast());
        ActiveInfo joined = AppListPageActiveEntityManager.getInstance().findActiveInfoById(1);
        assertTrue(joined.isJoin());
        // The cached item is updated in place: it is marked joined, and its count rises by one,
        // from 120 to 121, even though 2 people were entered.
        assertEquals(121, joined.getUserCount());
        assertFalse(details.findViewById(R.id.goto_apply).isEnabled());

        // Activity 2 is joined without the app knowing, so the app still offers apply. The backend
        // answers error_7, and submit stays disabled.
        call("JoinActive?uid=1&aid=2&username=zw&tel=13800000000&userCount=1");
        ActiveApplyActivity again = apply(details(tab, 2), "1");
        again.findViewById(R.id.submit).performClick();
        AppHost.waitFor(() -> apply.getString(R.string.error_7).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void anActivityNotLoadedIsNeitherCalledNorAppliedTo() {
        MainActivity main = AppHost.launch();
        logIn(main, "13800000000", "123456");
        // Id 99 is not in the loaded list and is passed straight to both screens.
        Intent unknown = new Intent(main, ActiveDetailsActivity.class).putExtra("activeInfoId", 99);
        ActiveDetailsActivity details = Robolectric.buildActivity(ActiveDetailsActivity.class, unknown).setup().get();
        // Neither the phone nor apply starts anything for an activity the app has not loaded.
        details.findViewById(R.id.phone1).performClick();
        details.findViewById(R.id.goto_apply).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());

        ActiveApplyActivity apply = Robolectric.buildActivity(ActiveApplyActivity.class,
                unknown.setClass(main, ActiveApplyActivity.class)).setup().get();
        ((EditText) apply.findViewById(R.id.contact_et)).setText("张伟");
        ((EditText) apply.findViewById(R.id.phone_et)).setText("13800000000");
        ((EditText) apply.findViewById(R.id.count_et)).setText("2");
        apply.findViewById(R.id.submit).performClick();
        AppHost.idle();
        // No request is made: MaintenanceTest.asking stays false and activity 1 has no joins.
        assertFalse(MaintenanceTest.asking());
        assertTrue(AppHost.backend.getActiveJoins(1).isEmpty());
    }

    @Test
    public void myActivitiesPaged() throws Exception {
        MainActivity main = AppHost.launch();
        logIn(main, "13800000000", "123456");
        // Eleven joins are made straight at the backend, one more than the first page of ten.
        for (int aid = 1; aid <= 11; aid++) {
            call("JoinActive?uid=1&username=zw&tel=13800000000&userCount=1&aid=" + aid);
        }
        Config.rightFragment.getView().findViewById(R.id.myActive).performClick();
        MyActiveActivity screen = open(MyActiveActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        AppHost.waitFor(() -> list.getCount() == 10);
        // Swiping to the end loads a second page holding the one remaining join; the header count
        // shows the total, 11.
        swipeToEnd(list);
        AppHost.waitFor(() -> list.getCount() != 10);
        assertEquals(11, list.getCount());
        assertEquals("已报名活动：11个", text(screen.getWindow().getDecorView(), R.id.count));
        // With all 11 loaded, another swipe shows no new dialog, so no further page is requested.
        Dialog shown = ShadowDialog.getLatestDialog();
        swipeToEnd(list);
        assertEquals(shown, ShadowDialog.getLatestDialog());

        // the newest join, 二手车评估日, stands on the recommend list's second page, which is not loaded
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActiveDetailsActivity details = open(ActiveDetailsActivity.class);
        assertEquals("主题：二手车评估日", text(details.getWindow().getDecorView(), R.id.theme));
        // Apply is disabled because this activity is already joined, yet the phone still places a
        // call.
        assertFalse(details.findViewById(R.id.goto_apply).isEnabled());
        details.findViewById(R.id.phone1).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(details).getNextStartedActivity().getAction());
    }

    @Test
    public void activeInfoParse() throws Exception {
        // Unquoted keys and single quotes are accepted by org.json's lenient parser.
        String json = "{id:4,userCount:7,distance:1.5,isJoin:true,title:'洗车',image:'images/a.png',"
                + "shopTel:['010-1','010-2'],otherInfo:['停车']}";
        ActiveInfo info = ActiveInfo.parseJSON(new JSONObject(json));
        // Parsing the output of toJSON again checks the full round trip, not just the first parse.
        ActiveInfo again = ActiveInfo.parseJSON(new JSONObject(info.toJSON()));
        // A relative image path gets HttpCaller.root_url in front.
        assertEquals(HttpCaller.root_url + "images/a.png", again.getImage());
        assertEquals(7, again.getUserCount());
        assertEquals(1.5, again.getDistance(), 0);
        assertTrue(again.isJoin());
        assertEquals("010-2", again.getShopTel().get(1));
        assertEquals("停车", again.getOtherInfo().get(0));
        // An empty shopTel array makes parseJSON return null.
        assertNull(ActiveInfo.parseJSON(new JSONObject("{id:4,shopTel:[]}")));
    }
}
