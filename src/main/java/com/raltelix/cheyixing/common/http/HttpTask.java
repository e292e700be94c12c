/*
 * Runs an HTTP call off the UI thread and hands the outcome to an IHttpHandler. The params map
 * carries the "method" and "callback" entries and is passed whole to HttpCaller; string replies
 * are parsed as JSON before onPostExecute validates them.
 */
package com.raltelix.cheyixing.common.http;

import android.os.AsyncTask;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpTask extends AsyncTask<Object, Object, Object>
{

    private Map<String, Object> params;
    private IHttpHandler callback;
    private String method;

    public HttpTask(Map<String, Object> params)
    {
        this.params = params;
        // A non-String method or a callback that isn't an IHttpHandler throws here; a missing
        // method fails later in doInBackground.
        this.method = (String) params.get("method");
        this.callback = (IHttpHandler) params.get("callback");
    }

    @Override
    protected Object doInBackground(Object... objects)
    {
        Object result = null;
        if (method.equals("POST")) {
            result = HttpCaller.getInstance().doPost(params);
        } else if(method.equals("POST_JSON")) {
            result = HttpCaller.getInstance().doPostForJSON(params);
        } else if(method.equals("GET")) {
            result = HttpCaller.getInstance().doGet(params);
        }else if(method.equals("GET_BYTE")) {
            // An unrecognized method leaves result null, which onPostExecute then sends to
            // validation.
            result = HttpCaller.getInstance().doGetForByteArray(params);
        }

        // An empty string skips parsing and is returned as it is; if nextValue throws, the raw
        // string is returned.
        if (result == null || !result.equals("")) {
            if(result instanceof String) {
                JSONTokener jsonParser = new JSONTokener((String) result);
                try {
                    return jsonParser.nextValue();
                } catch (Exception ex) {

                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        Map<String, String> map = null;
        boolean isSuccessful = true;
        // Only null or JSONObject results are validated; arrays, byte data and other values count
        // as success, and on that path map stays null.
        if (result == null || result instanceof JSONObject) {
            map = HttpResponseUtils.getInstance().validateJsonIsException(result);
            isSuccessful = map.get(HttpResponseUtils.KEY_ERROR_NAME) == null;
        }
        callback.onBeforeHandle(isSuccessful);
        if (isSuccessful) {
            callback.handleResult(result);
        } else {
            boolean isLocalHandle = callback.handleError(map.get(HttpResponseUtils.KEY_ERROR_NAME));
            if (!isLocalHandle) {
                HttpResponseUtils.getInstance().defaultException(map
                        .get(HttpResponseUtils.KEY_ERROR_NAME));
            }
        }
        callback.onAfterHandle(isSuccessful);
    }

}
