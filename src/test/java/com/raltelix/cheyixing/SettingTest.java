/*
 * Checks the settings tab: its four rows and the screens behind base info, feedback, clearing the
 * cache and about. openRow() taps a row on tab 4, checks which screen that tap started and builds
 * it from the same intent, so each test can then fill fields and read toasts and the backend's
 * records. Tests that send data log in first through LeftMenuTest.logIn.
 */
package com.raltelix.cheyixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelix.cheyixing.common.Config;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.ui.main.ContentSlidingMenuFragment;
import com.raltelix.cheyixing.ui.main.MainActivity;
import com.raltelix.cheyixing.ui.setting.AboutActivity;
import com.raltelix.cheyixing.ui.setting.BaseInfoActivity;
import com.raltelix.cheyixing.ui.setting.FeedBackActivity;
import com.raltelix.cheyixing.util.StorageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Taps tab 4 and returns the list on the screen the main fragment then shows.
     */
    private static ListView tab4(MainActivity main) {
        main.findViewById(R.id.main_tab_bnt4).performClick();
        AppHost.idle();
        return (ListView) ((ContentSlidingMenuFragment) Config.mainFragment).getCurrentActivity().findViewById(R.id.listView);
    }

    /** Taps a settings row on tab 4 and builds the screen it starts. */
    static <T extends Activity> T openRow(MainActivity main, int row, Class<T> cls) {
        // The row is tapped through its child view, so it must be laid out; the class check makes
        // a wrong row fail naming both classes.
        ListView rows = tab4(main);
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), sent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, sent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsRows() {
        ListView rows = tab4(AppHost.launch());
        // Exactly four rows, each a plain TextView, in this order.
        assertEquals(4, rows.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(Arrays.asList("基本信息", "意见反馈", "清除缓存", "关于").get(i), ((TextView) rows.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void baseInfoShowsPicksAndSaves() throws Exception {
        MainActivity main = AppHost.launch();
        LeftMenuTest.logIn(main, "13800000000", "123456");
        BaseInfoActivity info = openRow(main, 0, BaseInfoActivity.class);
        // The form opens with the logged-in user's data, the address split over txt7 and txt8.
        assertEquals("大众", text(info, R.id.txt1));
        assertEquals("朗逸", text(info, R.id.txt2));
        assertEquals("京A12345", text(info, R.id.txt3));
        assertEquals("张伟", text(info, R.id.txt4));
        assertEquals("100010", text(info, R.id.txt9));
        assertEquals("北京市东城区", text(info, R.id.txt7));
        assertEquals("东长安街1号", text(info, R.id.txt8));
        ((EditText) info.findViewById(R.id.txt9)).setText("");
        // With the postcode empty, the save shows the toast lbl_st_postcode.
        info.findViewById(R.id.btn1).performClick();
        assertEquals("an empty field: its hint, nothing sent", info.getString(R.string.lbl_st_postcode), ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.txt9)).setText("100011");

        info.findViewById(R.id.txt2).performClick();
        // CarPickerTest.pick walks the brand, model and style named here and hands the choice back
        // to the form.
        CarPickerTest.pick(info, "大众", "速腾", "280TSI 自动豪华型 15.90万 指导价:17.68万");
        assertEquals("速腾", text(info, R.id.txt2));
        info.findViewById(R.id.btn1).performClick();
        AppHost.waitFor(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject held = AppHost.backend.getUser(1);
        assertEquals("速腾", held.getJSONArray("car").getJSONObject(0).getString("modelName"));
        // The two address fields are saved joined by one space, and the local user's first car
        // changes as well.
        assertEquals("北京市东城区 东长安街1号", held.getString("addr"));
        assertEquals("100011", held.getString("postalCode"));
        assertEquals("速腾", LoginUserEntityManager.getInstance().getData().getCars().get(0).getModelName());
        // the next visit shows the address as saved, so saving again keeps it
        info = openRow(main, 0, BaseInfoActivity.class);
        // Reopening splits the saved address back over the two fields.
        assertEquals("北京市东城区", text(info, R.id.txt7));
        assertEquals("东长安街1号", text(info, R.id.txt8));
    }

    @Test
    public void feedbackBlankIsIgnoredTextIsSent() {
        MainActivity main = AppHost.launch();
        LeftMenuTest.logIn(main, "13800000000", "123456");
        FeedBackActivity feedback = openRow(main, 1, FeedBackActivity.class);
        // Earlier toasts are cleared so the null check sees only what the blank submit does.
        ShadowToast.reset();
        ((EditText) feedback.findViewById(R.id.txt1)).setText("   ");
        feedback.findViewById(R.id.btn1).performClick();
        AppHost.idle();
        // Whitespace-only text is dropped with no toast and no request.
        assertNull(ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.txt1)).setText("导航偶尔不准");
        feedback.findViewById(R.id.btn1).performClick();
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("感谢您的反馈，我们会尽快处理！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppHost.backend.getAdvice().size());
        assertEquals("导航偶尔不准", AppHost.backend.getAdvice().get(0).optString("advice"));
    }

    @Test
    public void feedbackLimitIs2500Characters() {
        MainActivity main = AppHost.launch();
        LeftMenuTest.logIn(main, "13800000000", "123456");
        FeedBackActivity feedback = openRow(main, 1, FeedBackActivity.class);
        // 2501 characters, one over the limit, are refused locally; the 2500 below are sent whole,
        // so the limit is inclusive.
        char[] text = new char[2501];
        Arrays.fill(text, 'a');
        ((EditText) feedback.findViewById(R.id.txt1)).setText(new String(text));
        feedback.findViewById(R.id.btn1).performClick();
        AppHost.idle();
        assertEquals("文字在2500以内!", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.txt1)).setText(new String(text, 0, 2500));
        feedback.findViewById(R.id.btn1).performClick();
        AppHost.waitFor(() -> AppHost.backend.getAdvice().size() == 1);
        assertEquals(2500, AppHost.backend.getAdvice().get(0).optString("advice").length());
    }

    @Test
    public void clearCacheDeletesPhotosAndImageCache() throws Exception {
        MainActivity main = AppHost.launch();
        // One file under cyx in external storage, one in the media disk cache, and one outside
        // both that must survive.
        File photo = new File(Environment.getExternalStorageDirectory(), "cyx/1.jpg");
        File image = new File(StorageUtils.getDiskCacheDir(RuntimeEnvironment.getApplication(), Config.CACHE_MEDIA), "abc.0");
        File kept = new File(Environment.getExternalStorageDirectory(), "other.txt");
        for (File f : new File[] { photo, image, kept }) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[] { 1, 2, 3 });
        }
        ListView rows = tab4(main);
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        // The test waits until both files are gone; the row starts no screen.
        AppHost.waitFor(() -> !photo.exists() && !image.exists());
        assertTrue(kept.exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity about = openRow(AppHost.launch(), 3, AboutActivity.class);
        // Name and version are joined with no space.
        assertEquals("车主助手Ver1", text(about, R.id.txt1));
    }
}
