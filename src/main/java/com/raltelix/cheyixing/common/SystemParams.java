/*
 * Saves the last location into shared preferences as strings and reads it back with fallback
 * values, and turns a stored clock offset into server time.
 */
package com.raltelix.cheyixing.common;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.raltelix.cheyixing.MainApplication;
import com.raltelix.cheyixing.util.SharedPreferencesUtil;

public class SystemParams {

    /**
     * location must not be null; a null address becomes the text "null" through String.valueOf, so
     * getAddress then returns "null" rather than "".
     */
    public static void setLocation(BDLocation location) {
        SharedPreferencesUtil.putParams(MainApplication.getInstance(), Config.KEY_LONGITUDE, String.valueOf(location.getLongitude()));
        SharedPreferencesUtil.putParams(MainApplication.getInstance(), Config.KEY_LATITUDE, String.valueOf(location.getLatitude()));
        SharedPreferencesUtil.putParams(MainApplication.getInstance(), Config.KEY_ADDRESS, String.valueOf(location.getAddrStr()));
    }

    public static String getLongitude(Context context) {
        return SharedPreferencesUtil.getParams(context, Config.KEY_LONGITUDE, Config.INVALID_LONGITUDE_LOCATION);
    }

    public static String getLatitude(Context context) {
        return SharedPreferencesUtil.getParams(context, Config.KEY_LATITUDE, Config.INVALID_LATITUDE_LOCATION);
    }

    public static String getAddress(){
        return SharedPreferencesUtil.getParams(MainApplication.getInstance(), Config.KEY_ADDRESS, "");
    }

    /**
     * With an offset of 2000 and a device time of 10000 this gives 8000; with no stored offset it
     * equals device time.
     */
    public static long getServerCurrentTime(){
        return System.currentTimeMillis() - getTimeOffset();
    }

    public static long getTimeOffset(){
        return SharedPreferencesUtil.getParams(MainApplication.getInstance(), Config.KEY_TIME_OFFSET, 0L);
    }
}
