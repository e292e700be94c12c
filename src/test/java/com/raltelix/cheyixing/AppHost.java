/*
 * Puts each test on the same starting footing and gives every test class its way to let app work
 * run. prepare() waits for AsyncTask work left by an earlier test, starts BackendServer on first
 * use or resets it, clears two app singletons and points HttpCaller at the server's port. launch()
 * calls prepare() and then builds the manifest's launcher activity. idle() and waitFor() are how
 * all tests run what was posted to the main looper, where HTTP answers from pool threads arrive.
 */
package com.raltelix.cheyixing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.model.recommend.AppListPageActiveEntityManager;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The start: does the host's part (the real TabHost and getParent() come from the shadows named in
 * robolectric.properties; here the SDK-sandbox check of Android 15 is turned off), starts the
 * backend replacement on a free port with HttpCaller pointed at it, and launches the app from its
 * manifest: Robolectric has made MainApplication, then the launcher activity is started.
 */
public final class AppHost {

    /**
     * Kept in a static field across tests: the first prepare() creates it and later ones only
     * reset it.
     */
    public static BackendServer backend;

    private AppHost() {
    }

    public static void prepare() {
        // Wraps the current FEATURE_FLAGS in a fake so one flag can be switched off while every
        // other flag keeps its value, then installs the fake in its place.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
                (FeatureFlags) ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // A request of the previous test still under way answers now, before the app is reset.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Without this drain, a late answer of the previous test could land after the backend
        // reset and the singleton clearing below and change the new test's state.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        idle(); // an answer posted after the last idle of waitFor
        // Port 0 lets the server choose a free port; the URLs below are built from whichever port
        // it got.
        if (backend == null) {
            backend = BackendServer.start(0);
        } else {
            backend.reset();
        }
        // The app's singletons outlive a test in Robolectric's sandbox: each test starts afresh.
        ReflectionHelpers.setStaticField(LoginUserEntityManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppListPageActiveEntityManager.class, "instance", null);
        // base_url derives from root_url, so root_url must be set first; a test that changes
        // base_url, as HttpTaskTest does, gets it back on the next prepare().
        HttpCaller.root_url = "http://127.0.0.1:" + backend.getPort() + "/";
        HttpCaller.base_url = HttpCaller.root_url + "app/";
    }

    /** Launches the app as its launcher does and returns the resumed launcher activity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch() {
        prepare();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            // The launch intent names the launcher class; the unchecked cast means a wrong T fails
            // only when the caller assigns the result.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible; the idle that
            // follows runs what those steps posted to the main looper.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (answers from the backend run there). */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds of wall-clock time because answers come from real threads; each
        // round idles first, so a condition already met returns without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                // A short sleep lets worker threads post their answers without a busy spin.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
