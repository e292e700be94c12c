/*
 * Debug-only logging: both methods write at error level and stay silent in release builds.
 */
package com.raltelix.cheyixing.util;

import android.util.Log;

import com.raltelix.cheyixing.BuildConfig;

/**
 * 调试日志, 只在 BuildConfig.DEBUG 时输出
 */
public class DLog {

    private static final String TAG = "cheyixing";

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(Throwable e) {
        if (BuildConfig.DEBUG) {
            // String.valueOf keeps a throwable with no message from passing null as the text.
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }
}
