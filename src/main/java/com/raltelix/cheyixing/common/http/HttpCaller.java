/*
 * Blocking HTTP client for the backend. Every public call takes the same parameter map, reads
 * "url" and the "params" string map from it, and ends in request(), which opens an
 * HttpURLConnection, may write a body, and returns the response bytes. doGet and doGetForByteArray
 * put the encoded params in the query string, doPost sends them form-encoded and doPostForJSON
 * sends them as a JSON object. Any network failure or non-2xx status becomes null, and the String
 * variants decode the bytes as UTF-8, so callers must treat null as no answer. service() instead
 * hands the map to HttpTask; the class is a lazily created singleton.
 */
package com.raltelix.cheyixing.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 访问后台的HTTP客户端.
 * 参数map: "url" 请求地址, "params" 请求参数(Map<String, String>), "method" GET | POST | POST_JSON | GET_BYTE,
 * "callback" IHttpHandler.
 */
public class HttpCaller {

    /**
     * 服务器地址, 指向本机; 系统属性 cheyixing.server 可改写它(例如 http://127.0.0.1:18080/).
     */
    private static final String HOST = System.getProperty("cheyixing.server", "http://127.0.0.1:8080/");

    /** 服务器根地址, 图片和图标的路径接在它后面 */
    public static String root_url = HOST;

    /** 接口地址, 接口名接在它后面 */
    public static String base_url = HOST + "app/";

    /**
     * Used for both the connect timeout and the read timeout, in milliseconds, so each phase may
     * take up to 10 s.
     */
    private static final int TIMEOUT = 10 * 1000;

    private static final String CHARSET = "UTF-8";

    private static HttpCaller instance;

    private HttpCaller() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized HttpCaller getInstance() {
        if (instance == null) {
            instance = new HttpCaller();
        }
        return instance;
    }

    /**
     * 异步调用, 结果交给 map 中的 "callback"
     */
    public void service(Map<String, Object> params) {
        new HttpTask(params).execute();
    }

    public String doGet(Map<String, Object> params) {
        return toString(doGetForByteArray(params));
    }

    public byte[] doGetForByteArray(Map<String, Object> params) {
        String url = (String) params.get("url");
        // Uses '&' when the URL already has a query, e.g. url "a?x=1" with params {b:2} gives
        // "a?x=1&b=2"; an empty or missing "params" leaves the URL unchanged.
        String query = encodeParams(params);
        if (query.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        return request(url, "GET", null, null);
    }

    public String doPost(Map<String, Object> params) {
        try {
            // The form body is the same encoded string that a GET would append to the URL.
            return toString(request((String) params.get("url"), "POST",
                    "application/x-www-form-urlencoded; charset=" + CHARSET, encodeParams(params).getBytes(CHARSET)));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every JVM, so this branch is not expected to run; null
            // matches the no-answer result.
            return null;
        }
    }

    public String doPostForJSON(Map<String, Object> params) {
        Map<String, String> reqParams = getReqParams(params);
        // A missing "params" entry still sends {} rather than an empty body.
        JSONObject json = reqParams == null ? new JSONObject() : new JSONObject(reqParams);
        try {
            return toString(request((String) params.get("url"), "POST",
                    "application/json; charset=" + CHARSET, json.toString().getBytes(CHARSET)));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> getReqParams(Map<String, Object> params) {
        // Callers must store a Map<String, String> under "params"; this cast does not check the
        // element types.
        return (Map<String, String>) params.get("params");
    }

    /**
     * "params" 编码为 a=1&b=2 (UTF-8)
     */
    private String encodeParams(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        Map<String, String> reqParams = getReqParams(params);
        if (reqParams != null) {
            try {
                for (Map.Entry<String, String> entry : reqParams.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    // A null value still sends the key with an empty value, e.g. {a:null} encodes
                    // as "a=". Parameter order follows the map's iteration order.
                    sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
                    if (entry.getValue() != null) {
                        sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 总是支持的
            }
        }
        return sb.toString();
    }

    /**
     * 发出请求, 返回应答内容; 没有应答(IO异常或非2xx状态码)时返回null
     */
    private byte[] request(String url, String method, String contentType, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            // Only a non-null body switches the connection to output mode; GET passes null and
            // writes nothing.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            int code = conn.getResponseCode();
            // Any status outside 200–299, e.g. 404 or 500, is reported the same way as a network
            // failure: null, with no error body read.
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads the whole response into memory in 4 KB chunks.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every path, including the early return for a non-2xx status and the
            // IOException path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String toString(byte[] bytes) {
        // Passes null through so that it keeps its meaning of no answer.
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
