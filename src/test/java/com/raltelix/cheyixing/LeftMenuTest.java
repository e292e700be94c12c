/*
 * Tests the left sliding menu: the weather panel for a stored location, the violation list of the
 * logged-in user's first car with its expandable rows and paging, the traffic-rules guide, and
 * ViolationList's JSON parsing. logIn(), swipeToEnd() and open() are helpers shared with other
 * test classes; they act through the UI and then let the main looper run.
 */
package com.raltelix.cheyixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.raltelix.cheyixing.common.Config;
import com.raltelix.cheyixing.common.SystemParams;
import com.raltelix.cheyixing.model.traffic.Violation;
import com.raltelix.cheyixing.model.traffic.ViolationList;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.ui.main.MainActivity;
import com.raltelix.cheyixing.ui.traffic.TrafficRegulationsActivity;
import com.raltelix.cheyixing.ui.traffic.ViolationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {

    static void logIn(MainActivity main, String account, String password) {
        // The top bar's right button opens the right menu, and Config.rightFragment holds its
        // login form.
        main.findViewById(R.id.topbar_right_bnt_id).performClick();
        View menu = Config.rightFragment.getView();
        ((EditText) menu.findViewById(R.id.login_username_et)).setText(account);
        ((EditText) menu.findViewById(R.id.login_password_et)).setText(password);
        menu.findViewById(R.id.btn_login).performClick();
        // The login answer arrives on the main looper, so waitFor keeps idling until the user
        // manager reports a logged-in user.
        AppHost.waitFor(() -> LoginUserEntityManager.getInstance().isLogined());
    }

    /** Drags the list upwards by touch until the bottom, as a user swipes. */
    static void swipeToEnd(ListView list) {
        long t = SystemClock.uptimeMillis();
        // The touch starts 5 px above the bottom edge at mid-width and moves up 100 px every 10 ms
        // for 40 steps, 4000 px in all, before lifting.
        float x = list.getWidth() / 2f, y = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 100, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 4000, 0));
        AppHost.idle();
    }

    static <T extends Activity> T open(Class<T> type) {
        // The next activity started anywhere in the app is built from its intent; the class check
        // fails early if a different screen was opened.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void weatherForStoredPlace() {
        // The place is stored before launch, and the city shown below confirms that the weather
        // panel uses it.
        SystemParams.setLocation(new BDLocation(31.23, 121.47, "上海"));
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.topbar_left_bnt_id).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        View left = main.findViewById(R.id.main_left_fragment);
        AppHost.waitFor(() -> text(left, R.id.weather_view_id).length() > 0);
        assertEquals("多云", text(left, R.id.weather_view_id));
        assertTrue(text(left, R.id.city_view_id).startsWith("上海 "));
        // The date shown is today's, in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(left, R.id.tq_time_view_id));
        assertEquals("16~23℃", text(left, R.id.temperature_view_id));
        assertEquals("不限行", text(left, R.id.xx_view_id));
        assertEquals("较适宜洗车", text(left, R.id.xc_view_id));

        SystemParams.setLocation(new BDLocation(30.57, 104.07, "成都")); // a status code not in the list
        // launch() runs prepare() again, and the new main activity's panel loads for the new
        // place; the temperature still shows even though the weather text stays empty.
        View other = AppHost.launch().findViewById(R.id.main_left_fragment);
        AppHost.waitFor(() -> text(other, R.id.city_view_id).startsWith("成都 "));
        assertEquals("", text(other, R.id.weather_view_id));
        assertEquals("10~16℃", text(other, R.id.temperature_view_id));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int color(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void violationsOfFirstCar() {
        MainActivity main = AppHost.launch();
        logIn(main, "13800000000", "123456");
        main.findViewById(R.id.topbar_left_bnt_id).performClick();
        main.findViewById(R.id.left_violation).performClick();
        ViolationActivity screen = open(ViolationActivity.class);
        View root = screen.getWindow().getDecorView();
        ListView list = (ListView) screen.findViewById(R.id.violation_listview);
        // The first page holds 10 rows, while the header's count of 12 covers all violations.
        AppHost.waitFor(() -> list.getCount() == 10);
        int red = screen.getResources().getColor(R.color.red), gray = screen.getResources().getColor(R.color.gray);
        assertEquals("京A12345", text(root, R.id.carInfo));
        assertEquals("12", text(root, R.id.tv_violation_count));
        assertEquals("33", text(root, R.id.tv_violation_score));
        assertEquals("2950", text(root, R.id.tv_violation_amount));
        assertEquals(red, color(root, R.id.tv_violation_amount));

        // Child 1 is the second row, whose title shows date, points and fine.
        View row = list.getChildAt(1);
        assertEquals("2025-06-14", text(row, R.id.violation_item_title_data));
        assertEquals("0分", text(row, R.id.violation_item_title_score));
        assertEquals("￥150元", text(row, R.id.violation_item_title_je));
        row.findViewById(R.id.violation_title_layout).performClick();
        AppHost.idle();
        // The row is fetched again after the click, in case the list rebound its children when the
        // row opened.
        row = list.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.content_root).getVisibility());
        assertEquals("京A12345", text(row, R.id.tv_violation_body_carNum));
        assertEquals("机动车违反规定停放", text(row, R.id.tv_violation_body_wfxm));
        assertEquals(gray, color(row, R.id.violation_tv_score));
        assertEquals(red, color(row, R.id.tv_violation_fk));
        // The commit control in the row's body folds the row closed again.
        row.findViewById(R.id.violation_body_layout_commit).performClick();
        AppHost.idle();
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.content_root).getVisibility());

        // Reaching the bottom loads the next page, bringing the list from 10 to 12 rows; with all
        // rows loaded, a further swipe shows no new dialog and adds nothing.
        swipeToEnd(list);
        AppHost.waitFor(() -> list.getCount() == 12);
        Dialog shown = ShadowDialog.getLatestDialog();
        swipeToEnd(list);
        assertEquals(shown, ShadowDialog.getLatestDialog());
        assertEquals(12, list.getCount());
    }

    @Test
    public void trafficRulesFromGuide() {
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.topbar_left_bnt_id).performClick();
        main.findViewById(R.id.left_violation).performClick();
        open(ViolationActivity.class).findViewById(R.id.guide).performClick();
        ListView list = (ListView) open(TrafficRegulationsActivity.class).findViewById(R.id.traffic_regulation_listview);
        AppHost.idle();
        // Only an idle runs here, so the eight rules must be listed once the main looper's queued
        // work is done.
        assertEquals(8, list.getCount());
        assertEquals("12分", text(list.getChildAt(0), R.id.txt1));
        assertEquals("饮酒后驾驶机动车的", text(list.getChildAt(0), R.id.txt2));
    }

    @Test
    public void violationListParse() throws Exception {
        // Unquoted keys and single quotes are accepted by org.json's lenient parser.
        ViolationList full = ViolationList.parseJSON(new JSONObject("{totalCount:2,totalPoint:3,totalMoney:200,"
                + "unProcessCount:1,carNum:'京A12345',totalRows:2,infos:[{id:5,carId:1,point:3,money:200,"
                + "time:'2025-01-05 08:12:00',reason:'闯红灯',isProcess:true}]}"));
        assertEquals(2, full.getTotalRows());
        assertEquals(1, full.getUnProcessCount());
        Violation v = full.getInfos().get(0);
        assertEquals(1, v.getCarId());
        assertEquals(200, v.getMoney());
        assertEquals("闯红灯", v.getReason());
        assertTrue(v.isProcess());
        // A parsed violation starts with isShowState false, so its row starts folded.
        assertTrue(!v.isShowState());
        // totalRows 0 with no infos gives an empty list, whereas infos without totalRows gives
        // null.
        assertEquals(0, ViolationList.parseJSON(new JSONObject("{totalRows:0}")).getInfos().size());
        assertNull(ViolationList.parseJSON(new JSONObject("{infos:[]}")));
    }
}
