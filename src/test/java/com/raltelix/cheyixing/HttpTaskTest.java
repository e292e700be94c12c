/*
 * Calls HttpCaller.service directly with a recording IHttpHandler and checks the order of
 * callbacks and the toast for each outcome. The outcomes are a normal answer, an error the handler
 * consumes, an error it passes on, an unknown action and a refused connection. call() clears the
 * record and the toasts, builds the parameter map the way the app does, and waits until all three
 * callbacks have arrived.
 */
package com.raltelix.cheyixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.http.IHttpHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** HttpTask's result and error paths through HttpCaller.service against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    private final List<String> events = new ArrayList<String>();

    /**
     * kv holds keys and values in turn; an odd count would throw at kv[i + 1].
     */
    private void call(String action, final boolean handleLocally, String... kv) {
        events.clear();
        ShadowToast.reset();
        Map<String, String> reqParams = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            reqParams.put(kv[i], kv[i + 1]);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("url", HttpCaller.base_url + action);
        params.put("params", reqParams);
        params.put("method", reqParams.containsKey("password") ? "POST" : "GET"); // as the app sends it
        params.put("callback", new IHttpHandler() {
            public void handleResult(Object result) {
                events.add("result " + ((JSONObject) result).optJSONArray("root").length());
            }

            public boolean handleError(String error) {
                events.add("error " + error);
                // The return value tells HttpCaller whether the handler dealt with the error; the
                // cases below show that false leads to a toast and true to none.
                return handleLocally;
            }

            public void onBeforeHandle(boolean isSuccessful) {
                events.add("before " + isSuccessful);
            }

            public void onAfterHandle(boolean isSuccessful) {
                events.add("after " + isSuccessful);
            }
        });
        HttpCaller.getInstance().service(params);
        // Every call ends with exactly three events (before, then result or error, then after), so
        // a size of 3 means the call is complete.
        AppHost.waitFor(() -> events.size() == 3);
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void answersAndErrorsReachTheHandler() throws Exception {
        AppHost.prepare();
        call("ListPoster", false, "type", "APPFRONT");
        // 3 is the length of the root array the backend returns for this poster type.
        assertEquals("[before true, result 3, after true]", events.toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A wrong password gives error code 2, and because the handler returns true, no toast
        // appears.
        call("AppUserLogin", true, "account", "13800000000", "password", "bad");
        assertEquals("[before false, error 2, after false]", events.toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        call("AppUserLogin", false, "account", "13800000000", "password", "bad");
        assertEquals("[before false, error 2, after false]", events.toString());
        assertEquals(text(R.string.error_2), ShadowToast.getTextOfLatestToast());

        // An unknown action gives HTTP 404, which has no string of its own, so error_default is
        // shown.
        call("NoSuchAction", false);
        assertEquals("[before false, error 404, after false]", events.toString());
        assertEquals(text(R.string.error_default), ShadowToast.getTextOfLatestToast());

        // Opening and then closing a socket yields a port with nothing listening, so the
        // connection is refused and reported as error 0.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        HttpCaller.base_url = "http://127.0.0.1:" + closed.getLocalPort() + "/app/";
        call("ListPoster", false, "type", "APPFRONT");
        assertEquals("[before false, error 0, after false]", events.toString());
        assertEquals(text(R.string.error_0), ShadowToast.getTextOfLatestToast());
    }
}
