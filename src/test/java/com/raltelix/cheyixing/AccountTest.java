/*
 * Robolectric tests of the account flows in MainActivity's right-hand menu: login, SMS
 * registration, password reset, logout, and keeping a login across restarts. Each test opens the
 * menu, then types and clicks inside the fragment held in Config.rightFragment. Results are
 * checked against the latest toast, the user held by LoginUserEntityManager, and what
 * AppHost.backend records.
 */
package com.raltelix.cheyixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltelix.cheyixing.common.Config;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.model.user.User;
import com.raltelix.cheyixing.ui.main.MainActivity;
import com.raltelix.cheyixing.ui.maintenance.MyProductOrderActivity;
import com.raltelix.cheyixing.ui.recommend.MyActiveActivity;
import com.raltelix.cheyixing.util.Md5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Set by openRightMenu or directly by a test; assertToast and the started-activity checks read
     * it.
     */
    private MainActivity main;

    private void openRightMenu() {
        main = AppHost.launch();
        main.findViewById(R.id.topbar_right_bnt_id).performClick();
    }

    private View v(int id) {
        // Looked up on every call because the fragment shows a different layout at each step of a
        // flow, so a held view would go stale. It returns null when the current layout lacks the
        // id, which several tests assert.
        return Config.rightFragment.getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) v(id)).setText(text);
    }

    private void click(int id) {
        v(id).performClick();
        AppHost.idle();
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void assertToast(int res) {
        assertEquals(main.getString(res), ShadowToast.getTextOfLatestToast());
    }

    private void logIn(String account, String password) {
        type(R.id.login_username_et, account);
        type(R.id.login_password_et, password);
        click(R.id.btn_login);
        // Login counts as done once the logged-in layout with tv_username appears in the menu.
        AppHost.waitFor(() -> v(R.id.tv_username) != null);
    }

    private static User user() {
        return LoginUserEntityManager.getInstance().getData();
    }

    @Test
    public void logInFromTheRightMenu() {
        openRightMenu();
        type(R.id.login_username_et, "13800000000");
        click(R.id.btn_login);
        // With no password typed, the app answers with login_toast1 and no user is stored.
        assertToast(R.string.main_right_login_toast1);
        assertNull(user());

        logIn("13800000000", "123456");
        assertToast(R.string.main_right_login_finish);
        assertEquals("张伟", text(R.id.tv_username));
        assertEquals(1, user().getId());
    }

    @Test
    public void registerWithSmsCodeLogsIn() {
        openRightMenu();
        click(R.id.tv_register);
        String label = text(R.id.btn_code_get);
        type(R.id.et_username, "1360000000");
        click(R.id.btn_code_get);
        assertEquals(label, text(R.id.btn_code_get)); // 10 digits: no code asked, no countdown
        type(R.id.et_username, "13600000000");
        click(R.id.btn_code_get);
        // A valid 11-digit number starts a 60-second countdown on the button, which stays
        // unclickable while it runs.
        assertEquals("60秒", text(R.id.btn_code_get));
        assertFalse(v(R.id.btn_code_get).isClickable());
        AppHost.waitFor(() -> AppHost.backend.getSmsCode("13600000000") != null);
        // Advancing the main looper 20 seconds moves the label from 60 to 40. The next 41 seconds
        // pass the 60-second end, which restores the original label and makes the button clickable
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("40秒", text(R.id.btn_code_get));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals(label, text(R.id.btn_code_get));
        assertTrue(v(R.id.btn_code_get).isClickable());

        // The code is read from the backend, so the test types exactly what was sent.
        type(R.id.et_code, AppHost.backend.getSmsCode("13600000000"));
        type(R.id.et_password, "abc123");
        // A mismatched repeat password gives err_repwd, and the same form is used for the second
        // try.
        type(R.id.et_repassword, "abc321");
        click(R.id.btn_register);
        assertToast(R.string.main_right_err_repwd);
        type(R.id.et_repassword, "abc123");
        click(R.id.btn_register);
        AppHost.waitFor(() -> v(R.id.tv_username) != null);
        assertToast(R.string.main_right_register_finish);
        assertEquals("13600000000", text(R.id.tv_username));
        // The backend stores the password as the MD5 of what was typed, checked here with the
        // app's own Md5.
        assertEquals(new Md5().getMD5ofStr("abc123"),
                AppHost.backend.getUser(user().getId()).optString("password"));
    }

    @Test
    public void resetPasswordWithTheSmsCodeThenLogIn() {
        openRightMenu();
        click(R.id.tv_forget_pwd);
        type(R.id.reset_login_username_et, "13800000000");
        click(R.id.btn_reset_code_get);
        int ready = main.getResources().getColor(R.color.login);
        // The next button's background switches to the login colour once the code request is
        // answered, which is the signal to continue.
        AppHost.waitFor(() -> ((ColorDrawable) v(R.id.btn_reset_next).getBackground()).getColor() == ready);
        String code = AppHost.backend.getSmsCode("13800000000"); // the SMS: the answer has no code
        // Appending 0 makes the code wrong. The flow still reaches the submit step, but the
        // backend refuses with error_6 and the stored password stays the MD5 of 123456.
        type(R.id.et_reset_code, code + "0");
        click(R.id.btn_reset_next);
        type(R.id.et_password, "newpass");
        type(R.id.et_repassword, "newpass");
        click(R.id.btn_reset_submit);
        AppHost.waitFor(() -> main.getString(R.string.error_6).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new Md5().getMD5ofStr("123456"), AppHost.backend.getUser(1).optString("password"));

        click(R.id.tv_go_login2);
        click(R.id.tv_forget_pwd);
        type(R.id.reset_login_username_et, "13800000000");
        click(R.id.btn_reset_next); // no code typed
        // Without a code the next step does not appear, so btn_reset_submit is absent.
        assertNull(v(R.id.btn_reset_submit));
        type(R.id.et_reset_code, code);
        click(R.id.btn_reset_next);
        type(R.id.et_password, "newpass");
        type(R.id.et_repassword, "newpass");
        click(R.id.btn_reset_submit);
        AppHost.waitFor(() -> v(R.id.btn_login) != null);

        logIn("13800000000", "newpass");
        assertEquals("张伟", text(R.id.tv_username));
    }

    @Test
    public void loginAnsweredAfterTheScreenIsGoneKeepsTheUser() {
        AppHost.prepare();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        main.findViewById(R.id.topbar_right_bnt_id).performClick();
        type(R.id.login_username_et, "13800000000");
        type(R.id.login_password_et, "123456");
        synchronized (AppHost.backend) { // the backend answers once the screen is gone
            v(R.id.btn_login).performClick();
            screen.pause().stop().destroy();
        }
        // A stored user shows the login answer was handled even though its screen was destroyed.
        AppHost.waitFor(() -> user() != null);
        assertEquals("张伟", user().getName());
    }

    @Test
    public void loggedInMenuOpensOrdersAndActivitiesAndLogsOut() {
        openRightMenu();
        logIn("13800000000", "123456");
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // activities screen.
        click(R.id.order);
        assertEquals(MyProductOrderActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(R.id.myActive);
        assertEquals(MyActiveActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // btn1 logs out: the login form comes back and the manager holds no user.
        click(R.id.btn1);
        assertTrue(v(R.id.btn_login).isShown());
        assertNull(user());
    }

    @Test
    public void userFileKeepsTheLoginAcrossRestartsUntilLogout() {
        openRightMenu();
        logIn("13800000000", "123456");
        User before = user();
        // Login writes the user to user_file in the app's files directory.
        File file = new File(main.getFilesDir(), "user_file");
        assertTrue(file.exists());

        openRightMenu(); // a new start: fresh manager, reads the file
        assertEquals("张伟", text(R.id.tv_username));
        User after = user();
        // toJSON equality plus the nested car and shop fields confirm that the file round-trips
        // the whole user; doubles are compared with delta 0.
        assertEquals(before.toJSON(), after.toJSON());
        assertEquals(2, after.getCars().size());
        assertEquals("京A12345", after.getCars().get(0).getCarNum());
        assertEquals(before.getCars().get(1).getKm(), after.getCars().get(1).getKm(), 0);
        assertEquals(2, after.getSinfos().size());
        assertEquals("北京东方大众4S店", after.getSinfos().get(1).getParentName());
        assertEquals(before.getSinfos().get(1).getLatitude(), after.getSinfos().get(1).getLatitude(), 0);

        click(R.id.btn1);
        assertNull(user());
        // Logout deletes the file, so the next start shows the login form.
        assertFalse(file.exists());
        openRightMenu();
        assertTrue(v(R.id.btn_login).isShown());
        assertNull(user());
    }
}
