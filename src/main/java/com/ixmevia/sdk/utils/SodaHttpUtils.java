/*
 * Sends requests to the game server and returns the answer as a string: form fields by GET or
 * POST, or one JSON object by POST. Each public method builds an HttpRequest with the same connect
 * and read timeouts and passes it to body(). Each also catches any exception, logs it and returns
 * null, so a caller sees a non-200 status and a failed connection the same way. buildQuery turns a
 * map into the alternating key and value array that HttpHelper expects.
 */
package com.ixmevia.sdk.utils;

import com.elvorix.download.HttpHelper;
import com.elvorix.download.HttpRequest;
import com.ixmevia.sdk.log.Log;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The game server's HTTP calls, through the launcher's HttpRequest. Each returns the body of a 200
 * answer, or null.
 */
public class SodaHttpUtils {
    /**
     * In milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10000;

    /**
     * A null params map throws inside buildQuery; the catch logs it and returns null.
     */
    public static String httpGet(String url, Map<String, String> params) {
        try {
            return body(HttpRequest.get(url + "?" + buildQuery(params)).connectTimeout(TIMEOUT).readTimeout(TIMEOUT));
        } catch (Exception e) {
            Log.e("SodaSDK", "http get failed: " + url, e);
            return null;
        }
    }

    public static String httpPost(String url, Map<String, String> params) {
        try {
            return body(HttpRequest.post(url).connectTimeout(TIMEOUT).readTimeout(TIMEOUT)
                    .send(buildQuery(params).getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            Log.e("SodaSDK", "http post failed: " + url, e);
            return null;
        }
    }

    /**
     * The whole map goes out as one UTF-8 JSON object instead of form pairs.
     */
    public static String httpPostByJson(String url, Map<String, String> params) {
        try {
            return body(HttpRequest.post(url).connectTimeout(TIMEOUT).readTimeout(TIMEOUT)
                    .send(new JSONObject(params).toString().getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            Log.e("SodaSDK", "http post failed: " + url, e);
            return null;
        }
    }

    /**
     * Only status 200 counts; any other status gives null and the body is not read.
     */
    private static String body(HttpRequest request) {
        return request.code() == HttpURLConnection.HTTP_OK ? request.body("UTF-8") : null;
    }

    /**
     * A null value becomes "" so the array stays in key, value order; {a=1, b=null} gives
     * ["a","1","b",""]. Pairs follow the map's own iteration order.
     */
    private static String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(entry.getKey());
            pairs.add(entry.getValue() == null ? "" : entry.getValue());
        }
        return HttpHelper.buildQuery(pairs.toArray(new String[0]));
    }
}
