/*
 * Tests the main screen: the first location fix and the two sliding menus, the back-key exit
 * window, the receivers the manifest declares, and which event the route-guide locate button
 * raises. later() advances the main looper's clock so delayed work runs at once, and back() sends
 * a full key press. The route-guide test changes static state and restores it in a finally block,
 * since that state outlives the test.
 */
package com.raltelix.cheyixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.location.LocationClient;
import com.baidu.navisdk.ui.routeguide.BNavConfig;
import com.baidu.navisdk.ui.routeguide.a.c;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.subview.i;
import com.raltelix.cheyixing.common.SystemParams;
import com.raltelix.cheyixing.common.receiver.AddReceiver;
import com.raltelix.cheyixing.common.receiver.SyncLocationReiceiver;
import com.raltelix.cheyixing.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * idleFor moves the paused looper's clock forward by ms and runs everything due by then, so
     * the 3 s wait costs no real time.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void back(MainActivity main) {
        // A full press sends the down event first and then the up event, as a hardware key does.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startLocatesAndTopBarOpensBothMenus() {
        MainActivity main;
        // The fix is set before launch, and the finally puts the Beijing fix back so later tests
        // see their usual location.
        LocationClient.setFix(31.23, 121.47, "上海市黄浦区人民大道");
        try {
            main = AppHost.launch();
            // No fix has arrived right after launch, so the address is still empty.
            assertEquals("", SystemParams.getAddress());
            later(3000); // the application asks for the first fix 3 s after the start
        } finally {
            LocationClient.setFix(39.915, 116.404, "北京市东城区东长安街");
        }
        assertEquals("31.23", SystemParams.getLatitude(main));
        assertEquals("121.47", SystemParams.getLongitude(main));
        assertEquals("上海市黄浦区人民大道", SystemParams.getAddress());
        View left = main.findViewById(R.id.main_left_fragment);
        View right = main.findViewById(R.id.main_right_fragment);
        assertTrue(main.findViewById(R.id.topbar_main_id).isShown());
        // isShown also checks ancestors, so both menu fragments read hidden while the sliding menu
        // is closed.
        assertFalse(left.isShown() || right.isShown());

        main.findViewById(R.id.topbar_left_bnt_id).performClick();
        assertTrue(left.isShown());
        assertTrue(main.findViewById(R.id.left_violation).isShown());
        // With the left menu open, the top bar is hidden and the right menu stays hidden too.
        assertFalse(right.isShown() || main.findViewById(R.id.topbar_main_id).isShown());
        // Back closes the open menu instead of counting toward exit, which the final isFinishing
        // check bears out.
        back(main);
        assertTrue(main.findViewById(R.id.topbar_main_id).isShown());

        main.findViewById(R.id.topbar_right_bnt_id).performClick();
        assertTrue(right.isShown());
        assertTrue(main.findViewById(R.id.btn_login).isShown());
        assertFalse(left.isShown());
        assertFalse(main.isFinishing());
    }

    @Test
    @Config(instrumentedPackages = "com.raltelix.cheyixing.ui.main") // its System.currentTimeMillis then reads the looper clock
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = AppHost.launch();
        later(3000);
        String exitHint = main.getString(R.string.back_repeat);
        back(main);
        // The first press only shows the back_repeat hint.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(exitHint, ShadowToast.getTextOfLatestToast());
        // A press 2.5 s later falls outside the two-second window and counts as a new first press:
        // another hint and no exit.
        later(2500);
        back(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // A press 1.5 s after the previous one falls inside the window, so the activity finishes
        // without a third toast.
        later(1500);
        back(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(main.isFinishing());
    }

    @Test
    public void broadcastsReachTheirReceivers() {
        MainActivity main = AppHost.launch();
        List<android.content.BroadcastReceiver> receivers =
                shadowOf(main.getApplication()).getReceiversForIntent(new Intent("com.add.module"));
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof AddReceiver);
        // CYXDefaultReceiver only handles com.yxc.default.item.data, building a message it keeps to itself
        main.sendBroadcast(new Intent("com.add.module").putExtra("msg", "x"));
        // Calling onReceive directly skips intent-filter matching, so the receiver's other action
        // can be exercised; neither path shows a toast or leaves the main screen.
        receivers.get(0).onReceive(main, new Intent("com.yxc.default.item.data").putExtra("msg", "x"));
        AppHost.idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(main.findViewById(R.id.topbar_main_id).isShown());

        Intent sync = new Intent(main, SyncLocationReiceiver.class);
        // Exactly one manifest entry resolves for an explicit intent naming this receiver class.
        assertEquals(1, main.getPackageManager().queryBroadcastReceivers(sync, 0).size());
        new SyncLocationReiceiver().onReceive(main, sync); // starts its (empty) sync task on a thread of its own
    }

    @Test
    public void routeGuideLocateClickTakesOneBranchByStateAndMode() {
        i view = new i(RuntimeEnvironment.getApplication());
        // The count is read before the clicks so the later check covers only the three clicks made
        // here.
        int shown = c.a().getShowCount();
        try {
            // The event depends on the FSM state and pRGLocateMode: SpaceSearch gives the
            // space-search event, Car3D with mode 2 gives the mode-2 event, and Car3D with mode 1
            // gives the plain locate event.
            RouteGuideFSM.getInstance().setCurrentState("SpaceSearch");
            BNavConfig.pRGLocateMode = 2;
            view.getLocateButton().performClick();
            assertEquals(i.EVENT_SPACE_SEARCH_LOCATE, RouteGuideFSM.getInstance().getLastEvent());
            RouteGuideFSM.getInstance().setCurrentState("Car3D");
            view.getLocateButton().performClick();
            assertEquals(i.EVENT_LOCATE_MODE_2, RouteGuideFSM.getInstance().getLastEvent());
            BNavConfig.pRGLocateMode = 1;
            view.getLocateButton().performClick();
            assertEquals(i.EVENT_LOCATE, RouteGuideFSM.getInstance().getLastEvent());
            assertEquals(shown + 3, c.a().getShowCount());
            assertEquals(5000, c.a().getHideDelay());
        } finally {
            // The static mode and state outlive this test, so they are set back to mode 1 and
            // Car3D.
            BNavConfig.pRGLocateMode = 1;
            RouteGuideFSM.getInstance().setCurrentState("Car3D");
        }
    }
}
