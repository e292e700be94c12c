/*
 * Small string helpers: parsing date-time text into epoch milliseconds, testing for blank text,
 * and formatting a millisecond duration as hours, minutes and seconds.
 */
package com.raltelix.cheyixing.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 字符串判断.
 * 
 */
public class StringUtil {
    /**
     * Parses text in yyyy-MM-dd HH:mm:ss form using the default time zone. Unparsable text is
     * logged and yields 0.
     */
    public static long convertStringToLong(String timeStr) {
        long milliSeconds = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//时、分、秒
        try {
            milliSeconds = sdf.parse(timeStr).getTime(); //毫秒
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return milliSeconds;
    }

    /**
     * 判断字符串是否为null、""或只含空白
     * @param text 字符串
     * @return 结果
     */
    public static boolean isEmpty(String text) {
        // Whitespace-only text such as three spaces counts as empty because of the trim check.
        if (TextUtils.isEmpty(text) || (text.trim().length() == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Example: 3725000 ms gives 1 hour with 125000 ms left, then 2 minutes with 5000 ms left, then
     * 5 seconds, so the result is 01:02:05. Hours are not capped at 24, they use more digits past
     * 99, and leftover milliseconds are dropped.
     */
    public static String convertTimeToString(long time) {
        long oneHour = 1000 * 60 * 60;//以毫秒为标准
        long oneMinute = 1000 * 60;
        long oneSecond = 1000;

        long hour;//小时化时间
        long minutes;//分钟化时间
        long seconds;//秒化时间

        StringBuilder sub = new StringBuilder();

        hour = time / oneHour;
        minutes = time % oneHour / oneMinute;
        seconds = time % oneHour % oneMinute / oneSecond;

        sub.append(String.format("%02d", hour)).append(":");//如果时间不够两位数，就用0补齐
        sub.append(String.format("%02d", minutes)).append(":");
        sub.append(String.format("%02d", seconds));

        return sub.toString();
    }
}
