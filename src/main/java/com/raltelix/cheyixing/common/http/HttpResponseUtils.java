/*
 * Turns a backend answer into an error code and shows a toast for it. validateJsonIsException maps
 * a null answer to code "0" and maps a JSONObject that has an "error" key to that key's value.
 * defaultException then looks the code up as a string resource named error_<code>. Callers check
 * whether the returned map contains KEY_ERROR_NAME before they use the answer.
 */
package com.raltelix.cheyixing.common.http;

import com.raltelix.cheyixing.MainApplication;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 后台应答的错误检查: 后台出错时应答 {"error":"<错误码>"}.
 */
public class HttpResponseUtils {

    /** 错误码在结果map和后台JSON中的键 */
    public static final String KEY_ERROR_NAME = "error";

    /** 没有应答(网络错误)时的错误码 */
    private static final String ERROR_NO_ANSWER = "0";

    private static HttpResponseUtils instance;

    private HttpResponseUtils() {
    }

    public static synchronized HttpResponseUtils getInstance() {
        if (instance == null) {
            instance = new HttpResponseUtils();
        }
        return instance;
    }

    /**
     * 没有应答, 或应答JSON带有 error 时, 返回的map中 KEY_ERROR_NAME 为错误码; 否则map中没有它
     */
    public Map<String, String> validateJsonIsException(Object result) {
        Map<String, String> map = new HashMap<String, String>();
        // Null is how HttpCaller reports a missing answer.
        if (result == null) {
            map.put(KEY_ERROR_NAME, ERROR_NO_ANSWER);
        } else if (result instanceof JSONObject && ((JSONObject) result).has(KEY_ERROR_NAME)) {
            // Results that are not JSONObjects, such as a JSONArray or a String, never count as
            // errors.
            map.put(KEY_ERROR_NAME, ((JSONObject) result).optString(KEY_ERROR_NAME));
        }
        return map;
    }

    /**
     * 提示错误码对应的字符串 error_<错误码>, 没有时提示 error_default
     */
    public void defaultException(String code) {
        MainApplication context = MainApplication.getInstance();
        // The resource is resolved by name at runtime, e.g. code "0" looks up error_0.
        // getIdentifier returns 0 when no such string exists, which is what selects the fallback.
        int resId = context.getResources().getIdentifier("error_" + code, "string", context.getPackageName());
        if (resId == 0) {
            resId = R.string.error_default;
        }
        ToastUtils.showToastWithOutTitle(context, context.getString(resId));
    }
}
