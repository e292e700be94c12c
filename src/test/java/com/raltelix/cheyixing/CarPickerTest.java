/*
 * Drives the three-level car picker (brand, model and style screens) the way a user does and
 * checks what each level lists and what result travels back. The helpers form a chain: opened()
 * builds the next level from the intent the previous level sent for a result, rows() and texts()
 * read the visible text of each row, and tap() clicks a row found by that text. back() hands a
 * finished level's result to its caller. Robolectric does not deliver results between separately
 * built activities, so each hand-back is done explicitly; pick() strings the whole chain together
 * for other test classes.
 */
package com.raltelix.cheyixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelix.cheyixing.common.view.PinnedSectionListView.PinnedSectionListAdapter;
import com.raltelix.cheyixing.ui.main.MainActivity;
import com.raltelix.cheyixing.ui.setting.BaseInfoActivity;
import com.raltelix.cheyixing.ui.setting.CarChildActivity;
import com.raltelix.cheyixing.ui.setting.CarModelActivity;
import com.raltelix.cheyixing.ui.setting.CarStyleActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CarPickerTest {

    /** The screen `from` started for a result, built from the intent it sent. */
    static <T extends Activity> T opened(Activity from, Class<T> cls) {
        // Taking the next started-for-result intent consumes it, so each call yields the next
        // screen; the class check fails early when a level opens the wrong screen.
        Intent sent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), sent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, sent).setup().get();
        // Lists fill after an asynchronous load; a screen without R.id.listView returns at once
        // instead of waiting out the ten-second limit.
        AppHost.waitFor(() -> list(screen) == null || list(screen).getAdapter() != null);
        return screen;
    }

    /** The finished picker level hands its result to the screen that started it. */
    static void back(Activity picker, Activity caller) {
        assertTrue(picker.isFinishing());
        // receiveResult finds the request by the intent the caller sent, which is the picker's own
        // intent; the idle then runs what onActivityResult posted.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.idle();
    }

    static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.listView);
    }

    /** The visible texts of each row, as the user reads them. */
    static List<String> rows(Activity screen) {
        ListView list = list(screen);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh with a null convertView, so rows outside the visible part
            // are read too.
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private static String texts(View v) {
        // Hidden and gone views add nothing, so unused fields stay out of a row's text; every
        // TextView adds its text plus one space, which rows() trims at the end.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        String s = "";
        // A view that is neither a TextView nor a ViewGroup fails the loop test at once and adds
        // nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** Scrolls to the row showing text and taps it. */
    static void tap(Activity screen, String text) {
        ListView list = list(screen);
        // Matching is on the whole trimmed row text, so the header "A" and a brand row never mix;
        // a missing text fails with that text as the message.
        int i = rows(screen).indexOf(text);
        assertTrue(text, i >= 0);
        // setSelection scrolls the row into view, and after the idle the child index is the
        // position minus the first visible one, e.g. position 6 with first visible 5 gives child
        // 1.
        list.setSelection(i);
        AppHost.idle();
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
        AppHost.idle();
    }

    /** Picks brand, model, style in the picker the caller started; the result reaches the caller. */
    static void pick(Activity caller, String brand, String model, String style) {
        // Levels are opened top-down, and results are handed back bottom-up, because each level
        // finishes only with what the level below returned.
        CarModelActivity brands = opened(caller, CarModelActivity.class);
        tap(brands, brand);
        CarChildActivity models = opened(brands, CarChildActivity.class);
        tap(models, model);
        CarStyleActivity styles = opened(models, CarStyleActivity.class);
        tap(styles, style);
        back(styles, models);
        back(models, brands);
        back(brands, caller);
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void pickerFromBaseInfoWithLetterBarAndThreeLevels() throws Exception {
        MainActivity main = AppHost.launch();
        LeftMenuTest.logIn(main, "13800000000", "123456");
        BaseInfoActivity info = SettingTest.openRow(main, 0, BaseInfoActivity.class);
        info.findViewById(R.id.txt1).performClick();
        CarModelActivity brands = opened(info, CarModelActivity.class);
        // Each letter header comes before its brands, and only letters that have brands get a
        // header row.
        assertEquals(Arrays.asList("A", "奥迪", "B", "宝马", "本田", "D", "大众", "F", "丰田"), rows(brands));

        View bar = brands.findViewById(R.id.alphaView);
        // The bar is taken as 26 equal letter slots, and 3.5 slots down is the middle of the
        // fourth, D, whose header is row 5 (A, 奥迪, B, 宝马, 本田, D).
        float y = bar.getHeight() * 3.5f / 26;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        AppHost.idle();
        assertEquals(5, list(brands).getFirstVisiblePosition());

        tap(brands, "大众");
        CarChildActivity models = opened(brands, CarChildActivity.class);
        assertEquals(Arrays.asList("朗逸", "速腾"), rows(models));
        tap(models, "朗逸");
        CarStyleActivity styles = opened(models, CarStyleActivity.class);
        assertEquals(Arrays.asList("2015款", "1.6L 手动舒适版 10.59万 指导价:11.99万", "1.6L 自动舒适版 11.99万 指导价:13.39万",
                "2016款", "1.6L 自动豪华版 13.29万 指导价:14.59万"), rows(styles));
        PinnedSectionListAdapter years = (PinnedSectionListAdapter) list(styles).getAdapter();
        // Row 3 is the "2016款" header and row 1 a style, so only year rows report a pinned view
        // type.
        assertTrue("a year row is pinned", years.isItemViewTypePinned(years.getItemViewType(3)));
        assertFalse(years.isItemViewTypePinned(years.getItemViewType(1)));
        tap(styles, "1.6L 自动舒适版 11.99万 指导价:13.39万");
        back(styles, models);
        back(models, brands);

        // The brand level returns the chosen style as a JSON string under "result": its id plus
        // the year, brand and model picked on the way.
        JSONObject result = new JSONObject(shadowOf(brands).getResultIntent().getStringExtra("result"));
        assertEquals(1002, result.getInt("id"));
        assertEquals("2015款", result.getString("year"));
        assertEquals("大众", result.getString("carmodel"));
        assertEquals("朗逸", result.getString("carchild"));
        // The base-info screen fills txt1 and txt2 only once this last hand-back reaches it.
        back(brands, info);
        assertEquals("大众", ((TextView) info.findViewById(R.id.txt1)).getText().toString());
        assertEquals("朗逸", ((TextView) info.findViewById(R.id.txt2)).getText().toString());
    }

    @Test
    public void brandsReadAfterTheScreenIsGoneAddNoOverlay() {
        AppHost.prepare();
        CountDownLatch reading = new CountDownLatch(1);
        // The serial executor runs one task at a time, so the screen's parse cannot start until
        // the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { // the parse waits behind this task
            try {
                reading.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        ActivityController<CarModelActivity> screen = Robolectric.buildActivity(CarModelActivity.class).setup();
        // The screen is destroyed while the parse is still blocked, so the parse finishes for a
        // screen that no longer exists.
        screen.pause().stop().destroy();
        reading.countDown();
        AppHost.prepare(); // waits for the parse to end
        // This runs what the finished parse posted to the main thread before the windows are
        // checked.
        AppHost.idle();
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // A TextView added straight to the window manager would be the letter overlay, and none
        // may appear for a destroyed screen.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            assertFalse("no letter overlay", window instanceof TextView);
        }
    }

    @Test
    public void givenJsonGetsOneHeaderPerLetterAndYearRun() throws Exception {
        AppHost.prepare();
        // Two separate "A" objects and a repeated "2019款" that is not adjacent test grouping: both
        // A entries merge under one header, while 2019款 gets a second header because a 2020款 run
        // lies between them.
        String json = "{\"carStyleJson\":[{\"A\":[{\"brandsName\":\"阿尔法\"}]},{\"A\":[{\"brandsName\":\"奥迪\"}]},"
                + "{\"B\":[{\"brandsName\":\"宝马\",\"models\":[{\"modelName\":\"X1\",\"years\":["
                + "{\"year\":\"2019款\",\"styles\":[{\"id\":1,\"styleName\":\"s1\",\"price\":\"1\",\"officialPrice\":\"2\"},"
                + "{\"id\":2,\"styleName\":\"s2\",\"price\":\"1\",\"officialPrice\":\"2\"}]},"
                + "{\"year\":\"2020款\",\"styles\":[{\"id\":3,\"styleName\":\"s3\",\"price\":\"1\",\"officialPrice\":\"2\"}]},"
                + "{\"year\":\"2019款\",\"styles\":[{\"id\":4,\"styleName\":\"s4\",\"price\":\"1\",\"officialPrice\":\"2\"}]}]}]}]}]}";
        // The brands shown come from this jsonStr extra, as the rows asserted below prove.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarModelActivity.class).putExtra("jsonStr", json);
        CarModelActivity brands = Robolectric.buildActivity(CarModelActivity.class, intent).setup().get();
        AppHost.waitFor(() -> list(brands).getAdapter() != null);
        assertEquals(Arrays.asList("A", "阿尔法", "奥迪", "B", "宝马"), rows(brands));
        tap(brands, "宝马");
        CarChildActivity models = opened(brands, CarChildActivity.class);
        tap(models, "X1");
        CarStyleActivity styles = opened(models, CarStyleActivity.class);
        assertEquals(Arrays.asList("2019款", "s1 1 指导价:2", "s2 1 指导价:2", "2020款", "s3 1 指导价:2", "2019款", "s4 1 指导价:2"),
                rows(styles));
    }
}
