/*
 * Walks the ordering flow through real activities under Robolectric. User 1 logs in through the
 * right menu, then the test opens a maintenance product's detail and its order form. It fills the
 * form through dialogs, submits it, and checks both the order the backend stored and the toast
 * that follows PayTask. Request watching is borrowed from a MaintenanceTest instance, started
 * before and stopped after every test. The helpers are static so other tests can reuse them.
 * Further tests cover paging and totals in My Orders and how ProductOrderInfo cuts the pay time.
 */
package com.raltelix.cheyixing;

import static com.raltelix.cheyixing.MaintenanceTest.count;
import static com.raltelix.cheyixing.LeftMenuTest.swipeToEnd;
import static com.raltelix.cheyixing.MaintenanceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.raltelix.cheyixing.common.Config;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.model.baoyang.ProductOrderInfo;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.ui.main.MainActivity;
import com.raltelix.cheyixing.ui.maintenance.MaintenanceActivity;
import com.raltelix.cheyixing.ui.maintenance.MyProductOrderActivity;
import com.raltelix.cheyixing.ui.maintenance.ProductDetialActivity;
import com.raltelix.cheyixing.ui.maintenance.ProductOrderActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Only its request watching, counting and paging helpers are used; its own tests do not run
     * from here.
     */
    private final MaintenanceTest requests = new MaintenanceTest();

    @Before
    public void watchRequests() {
        requests.watchRequests();
    }

    @After
    public void stopWatching() {
        requests.stopWatching();
        // Resets the paid flag so the next test starts with payment cancelled.
        PayTask.setPaidForTest(false);
    }

    /** Logs user 1 in through the right menu. */
    static MainActivity launchLoggedIn() {
        MainActivity main = AppHost.launch();
        // The top bar's right button shows Config.rightFragment, whose view holds the login form.
        main.findViewById(R.id.topbar_main_id).findViewById(R.id.topbar_right_bnt_id).performClick();
        View menu = Config.rightFragment.getView();
        ((EditText) menu.findViewById(R.id.login_username_et)).setText("13800000000");
        ((EditText) menu.findViewById(R.id.login_password_et)).setText("123456");
        menu.findViewById(R.id.btn_login).performClick();
        // Login finishes asynchronously, so callers get main only after the user entity is set.
        AppHost.waitFor(() -> LoginUserEntityManager.getInstance().getData() != null);
        return main;
    }

    /** Maintenance tab, first product, its detail, "order". */
    static ProductOrderActivity openOrderForm(MainActivity main) {
        MaintenanceActivity tab = MaintenanceTest.maintenanceTab(main);
        ListView rows = (ListView) tab.findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // Robolectric does not start activities itself, so each screen is built from the intent
        // the previous one recorded.
        ProductDetialActivity detail = Robolectric.buildActivity(ProductDetialActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        // Waits for the product to load before ordering, since the order button needs it.
        AppHost.waitFor(() -> text(detail, R.id.txt1).length() > 0);
        detail.findViewById(R.id.btn1).performClick();
        return Robolectric.buildActivity(ProductOrderActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /**
     * month is 0-based like DatePicker's, so 10 shows as 11 in "2024-11-25".
     */
    static void pickDate(ProductOrderActivity form, int year, int month, int day, int hour, int minute) {
        form.findViewById(R.id.txt10).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.txt11).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so both picks reach the form before anyone reads it.
        AppHost.idle();
    }

    static JSONObject submit(ProductOrderActivity form) {
        // Counts user 1's orders first, so waiting for one more identifies the new order as the
        // last one in the list.
        int before = AppHost.backend.getOrders(1).size();
        form.findViewById(R.id.btn2).performClick();
        AppHost.waitFor(() -> AppHost.backend.getOrders(1).size() == before + 1);
        List<JSONObject> orders = AppHost.backend.getOrders(1);
        return orders.get(orders.size() - 1);
    }

    @Test
    public void orderAProductAndSeeItUnpaid() throws Exception {
        ProductOrderActivity form = openOrderForm(launchLoggedIn());
        assertEquals("小保养套餐", text(form, R.id.txt1));
        assertEquals("￥198.0", text(form, R.id.txt5));
        assertEquals("every other-info item shows", 3, ((ViewGroup) form.findViewById(R.id.otherInfoGridView)).getChildCount());
        assertEquals("张伟", text(form, R.id.txt6));
        assertEquals("男", text(form, R.id.txt7));
        assertEquals("13800000000", text(form, R.id.txt8));
        assertEquals("京A12345", text(form, R.id.tv_carnum));

        form.findViewById(R.id.txt7).performClick();
        // Item 1 of the gender dialog is the second choice, 女. Below, item 1 of the car dialog
        // picks the user's second car, 京B67890.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("女", text(form, R.id.txt7));
        form.findViewById(R.id.tv_carnum).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("京B67890", text(form, R.id.tv_carnum));
        pickDate(form, 2024, 10, 25, 14, 30);
        assertEquals("2024-11-25", text(form, R.id.txt10));
        assertEquals("14:30", text(form, R.id.txt11));

        JSONObject order = submit(form);
        assertEquals(1, order.getInt("productId"));
        assertEquals("张伟", order.getString("userName"));
        assertEquals("女", order.getString("gender"));
        assertEquals("UNPAID", order.getString("status"));
        // Without the paid flag PayTask reports a cancel, yet the order is already stored as
        // UNPAID.
        AppHost.waitFor(() -> "未支付: 用户取消".equals(ShadowToast.getTextOfLatestToast()));

        PayTask.setPaidForTest(true);
        // A second submit creates a further order, which this time is paid.
        submit(form);
        AppHost.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void orderTimeIsSentAsYearMonthDayHourMinute() throws Exception {
        ProductOrderActivity form = openOrderForm(launchLoggedIn());
        // optString gives "" when no orderTime key was sent.
        assertEquals("no date picked: none sent", "", submit(form).optString("orderTime"));
        pickDate(form, 2024, 2, 7, 9, 5);
        // Month 2 becomes 03 and minute 5 is zero-padded: 2024-03-07 09:05 is sent as
        // "202403070905".
        assertEquals("202403070905", submit(form).getString("orderTime"));
        pickDate(form, 2024, 11, 5, 18, 0);
        assertEquals("202412051800", submit(form).getString("orderTime"));
    }

    @Test
    public void myOrdersShowsTotalPagesAndOpensAnOrderReadOnly() throws Exception {
        MainActivity main = launchLoggedIn();
        for (int id = 1; id <= 11; id++) {
            // Creates 11 orders for products 1 to 11 straight on the backend. Reading the whole
            // body makes each request complete.
            try (InputStream in = new URL(HttpCaller.base_url + "CreateOrder?uid=1&userName=a&tel=1&productId=" + id).openStream()) {
                in.readAllBytes();
            }
        }
        // Index 10 is the last order created, and the only one given a pay time.
        AppHost.backend.getOrders(1).get(10).put("payTime", "2024-03-07 09:05:00");
        main.findViewById(R.id.topbar_main_id).findViewById(R.id.topbar_right_bnt_id).performClick();
        Config.rightFragment.getView().findViewById(R.id.order).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MyProductOrderActivity screen = Robolectric.buildActivity(MyProductOrderActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // The first page holds 10 rows.
        AppHost.waitFor(() -> list.getCount() == 10);
        // The total covers the rows loaded so far.
        assertEquals("总消费：2261元", text(screen, R.id.count));
        View newest = list.getAdapter().getView(0, null, list);
        // Newest first: the row on top is the last order created, which is the one with the pay
        // time.
        assertEquals("玻璃水加注", text(newest, R.id.txt1));
        assertEquals("支付时间：2024-03-07", text(newest, R.id.txt4));
        assertEquals("未支付", text(list.getAdapter().getView(1, null, list), R.id.txt4));

        swipeToEnd(list);
        AppHost.waitFor(() -> list.getCount() == 11);
        // The eleventh row is the oldest order, product 1 at 198, so 2261 + 198 = 2459.
        assertEquals("总消费：2459元", text(screen, R.id.count));
        swipeToEnd(list);
        assertFalse("all 11 shown: no more pages", MaintenanceTest.asking());
        // Once all 11 rows are loaded, the further swipe asks for nothing, leaving exactly two
        // page requests.
        assertEquals(2, count("AppListPageOrder"));

        list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
        Intent open = shadowOf(screen).getNextStartedActivity();
        // Opening an existing order passes onlyShow, and the form then hides the user details and
        // the submit button.
        assertTrue(open.getBooleanExtra("onlyShow", false));
        ProductOrderActivity shown = Robolectric.buildActivity(ProductOrderActivity.class, open).setup().get();
        assertEquals("小保养套餐", text(shown, R.id.txt1));
        assertEquals(View.GONE, shown.findViewById(R.id.userinfolayout).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.btn2).getVisibility());
    }

    @Test
    public void payTimeIsCutToTheDate() throws Exception {
        // Shared prefix; each case below appends only the payTime value.
        String order = "{'id':1,'price':9.5,'product':{'id':2},'payTime':";
        // The time of day is cut off, leaving the date.
        assertEquals("2024-03-07", ProductOrderInfo.parseJSON(new JSONObject(order + "'2024-03-07 09:05:00'}")).getPayTime());
        // An empty pay time stays empty.
        assertEquals("", ProductOrderInfo.parseJSON(new JSONObject(order + "''}")).getPayTime());
        // A pay time without a time part makes the whole parse return null.
        assertNull(ProductOrderInfo.parseJSON(new JSONObject(order + "'2024-03-07'}")));
    }
}
