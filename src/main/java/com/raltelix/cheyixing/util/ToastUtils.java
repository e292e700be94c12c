/*
 * Shows short toasts in four forms: a custom layout with a title and message, plain text, an exit
 * toast that reuses a caller-owned Toast, and variants that suppress repeats. The OnlyOne variants
 * record a key in a shared set, show the toast and post removal of that key three seconds later.
 * Calls with the same key inside that window are dropped. showToastWithUIThread posts to the main
 * looper, so it can be called from any thread.
 */
package com.raltelix.cheyixing.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelix.cheyixing.MainApplication;
import com.raltelix.cheyixing.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 气泡信息.
 * 
 */
public class ToastUtils {

    public static final int TOAST_LOCATION_LOGIN_REGISTER = 1;

    private static class KeyHolder {
        /**
         * Keys whose toast was shown within the last 3000 ms. Only the two OnlyOne methods add and
         * remove entries.
         */
        private static Set<Integer> keys = new HashSet<Integer>();
    }

    /**
     * 解决在线程中弹出toast的问题
     *
     * @param msg 字符串资源id
     */
    public static void showToastWithUIThread(final int msg) {
        // Uses the application instance and its main looper. The string resource id is resolved
        // only when the runnable runs.
        Handler handler = new Handler(MainApplication.getInstance().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                showToastWithOutTitle(MainApplication.getInstance(),
                        MainApplication.getInstance().getString(msg));
            }
        });
    }

    public static void showToast(Context context, String title, String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        Toast toast = new Toast(context);

        View v = inflater.inflate(R.layout.toast, null);
        TextView tipText = (TextView)v.findViewById(R.id.tip);
        tipText.setText(title);
        TextView msgText = (TextView)v.findViewById(R.id.msg);
        msgText.setText(message);
        toast.setView(v);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToastWithOutTitle(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The caller supplies and keeps the Toast, so repeated calls can reuse one instance. The title
     * view is hidden and, unlike showToast, no gravity is set.
     */
    public static void showExitToast(Context context, Toast toast, String message) {
        View v = LayoutInflater.from(context).inflate(R.layout.toast, null);
        View tipText = v.findViewById(R.id.toast_title);
        tipText.setVisibility(View.GONE);
        TextView msgText = (TextView)v.findViewById(R.id.msg);
        msgText.setText(message);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToastOnlyOne(Context context, String title, String message, final int key) {
        if (!KeyHolder.keys.contains(key)) {
            KeyHolder.keys.add(key);
            showToast(context, title, message);
            // new Handler() binds to the calling thread's looper, so this method must be called on
            // a thread that has one, such as the main thread. The key then stays blocked for 3000
            // ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyHolder.keys.remove(key);
                }
            }, 3000);
        }
    }

    public static void showToastWithOutTitleOnlyOne(Context context, String message, final int key) {
        if (!KeyHolder.keys.contains(key)) {
            KeyHolder.keys.add(key);
            showToastWithOutTitle(context, message);
            // Same key window as showToastOnlyOne, and the keys set is shared, so one key blocks
            // both variants.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyHolder.keys.remove(key);
                }
            }, 3000);
        }
    }

}
