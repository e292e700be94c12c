/*
 * Holds app-wide constants and a few writable static references: cache names and sizes, preference
 * keys, location fallbacks, module flags and view-type strings.
 */
package com.raltelix.cheyixing.common;

import android.support.v4.app.Fragment;

import com.raltelix.cheyixing.ui.main.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Config {

    public static final String YCX_DEFAULT_ITEM_DATA_RECEIVER = "com.yxc.default.item.data";

    /**
     * These static fields can be overwritten and stay null until assigned elsewhere, so readers
     * must allow for null.
     */
    public static MainActivity mainActivity;

    public static Fragment mainFragment;
    public static Fragment rightFragment;

    public final static String CACHE_APK = "apk";
    public final static String CACHE_MEDIA = "media";

	public static final String ADD_MODULE = "com.add.module";

    /**
     * Both arrays have one entry; keeping them the same length lets an index into one be used in
     * the other.
     */
    public static String[] CAR_NAME_ARRAY = {"保时捷"};
    public static String[] CAR_FILE_NAME_ARRAY = {"baoshijie"};

    /**
     * The buffer size used to store the content bytes
     */
    public static final int IO_BUFFER_SIZE = 8 * 1024;

    /**
     * Disk cache size.
     */
    public static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

    /**
     * Disk LRU cache index.
     */
    public static final int DISK_CACHE_INDEX = 0;


    /**
     * Http thread pool size.
     */
    public static final int HTTP_DOWNLOAD_THREAD_POOL_SIZE = 3;

    public static final String KEY_SHARE_PRE_FILE_NAME = "share_prefile";
    /**
     * SystemParams reads this as a long and subtracts it from the device clock to get server time.
     */
    public static final String KEY_TIME_OFFSET = "timeOffset";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_ADDRESS = "addStr";

    public static final String DEFAULT_LOCATION = "361";

    /**
     * SystemParams returns this and the latitude below as string fallbacks when no location has
     * been stored.
     */
    public static final String INVALID_LONGITUDE_LOCATION = "116.2";

    public static final String INVALID_LATITUDE_LOCATION = "40.2";

    public static final String KEY_TRAFFIC_REGULATIONS = "TrafficRegulations.json";
    /**
     * A shared HashMap keyed by string that stays empty until code fills it.
     */
    public static Map<String,JSONObject> frontModuleDataMap = new HashMap<>();

    /**
     * Flags run from 1 to 9; the VIEW_TYPE strings below cover eight of them, and ADD_FLAG has no
     * matching string.
     */
    public static final int BEAUTY_FLAG = 1;          //洗车
    public static final int MAINTENANCE_FLAG = 2;     //保养
    public static final int FILM_FLAG = 3;            //贴膜
    public static final int LIFE_FLAG = 4;            //生活
    public static final int VIOLATION_FLAG = 5;       //违章
    public static final int REFUEL_FLAG = 6;          //加油
    public static final int ROAD_FLAG = 7;            //路况
    public static final int VIDEO_FLAG = 8;           //视频
    public static final int ADD_FLAG = 9;             //add模块

    public static final String VIEW_TYPE_BEAUTY = "CARWASH";
    public static final String VIEW_TYPE_MAINTENANCE = "MAINTENANCE";
    public static final String VIEW_TYPE_FILM = "FILM";
    public static final String VIEW_TYPE_LIFE = "LIFE";
    public static final String VIEW_TYPE_VIOLATION = "REMAINDER";
    public static final String VIEW_TYPE_ROAD = "ROAD";
    public static final String VIEW_TYPE_VIDEO = "VIDEO";
    public static final String VIEW_TYPE_OIL =  "OILPRICE";


    public static final String MESSAGE_TIP_LABEL = "tipMessage";
}
