/*
 * Static helpers for process and device identity: the current process name, a device code that
 * stays the same on the device, and the version fields of an installed package.
 */
package com.raltelix.cheyixing.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppUtil {

    private static final String KEY_DEVICE_CODE = "deviceUniqueCode";

    /**
     * 当前进程名; 查不到时用 Application.getProcessName() 或包名
     */
    public static String getCurProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The running-process list can be null. A missing service and a null list both fall
        // through to the later fallbacks.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Application.getProcessName exists only from API 28. Below that level, or when it gives
        // null, the package name is returned, which is the main process's default name.
        if (Build.VERSION.SDK_INT >= 28 && Application.getProcessName() != null) {
            return Application.getProcessName();
        }
        return context.getPackageName();
    }

    /**
     * 设备识别码: ANDROID_ID; 没有时生成一个并保存, 以后都用它
     */
    public static String getDeviceUniqueCode(Context context) {
        String code = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is unavailable, a random UUID is made once and kept in preferences under
        // KEY_DEVICE_CODE, so later calls return the same value.
        if (code == null) {
            code = SharedPreferencesUtil.getParams(context, KEY_DEVICE_CODE, (String) null);
            if (code == null) {
                code = UUID.randomUUID().toString();
                SharedPreferencesUtil.putParams(context, KEY_DEVICE_CODE, code);
            }
        }
        return code;
    }

    /**
     * 应用的版本信息: "versionCode", "versionName"; 没有该包时为空
     */
    public static Map<String, String> getApplicationInfo(Context context, String packageName) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            map.put("versionCode", String.valueOf(info.versionCode));
            map.put("versionName", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged; the caller gets an empty map and must handle
            // absent keys.
            DLog.e(e);
        }
        return map;
    }
}
