/*
 * Every read and write goes to the one private preferences file named by
 * Config.KEY_SHARE_PRE_FILE_NAME, fetched again on each call.
 */
package com.raltelix.cheyixing.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltelix.cheyixing.common.Config;

/**
 * 读写 Config.KEY_SHARE_PRE_FILE_NAME 中的参数
 */
public class SharedPreferencesUtil {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Config.KEY_SHARE_PRE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putParams(Context context, String key, String value) {
        // commit writes to disk before returning, unlike apply.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static String getParams(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static long getParams(Context context, String key, long defaultValue) {
        // Reading a key stored as a string through this long overload throws ClassCastException.
        return getPreferences(context).getLong(key, defaultValue);
    }
}
