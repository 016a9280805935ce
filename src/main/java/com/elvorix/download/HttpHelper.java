/*
 * Static HTTP and device helpers for the download code. The public GET and POST helpers go through
 * HttpRequest with UTF-8 bodies. httpGet returns the same three-slot status, body and error array
 * that HttpGetTask builds, with 0 meaning HTTP 200. postRaw and getRaw use HttpURLConnection
 * directly, return the open response stream in slot 1, and throw IOException for replies other
 * than 200. The remaining helpers cover form-query encoding, gzip with Base64, and connectivity
 * checks through ConnectivityManager.
 */
package com.elvorix.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class HttpHelper {

    /**
     * Gzips the UTF-8 bytes and then Base64-encodes them; the DEFAULT flag wraps the text with
     * line breaks, so the output may span several lines.
     */
    private static String gzipCompressString(String str) throws IOException {
        byte[] input = str.getBytes(Charset.forName("UTF-8"));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzos = new GZIPOutputStream(baos);
        gzos.write(input);
        gzos.close();
        return base64Encode(baos.toByteArray());
    }

    /**
     * post 请求
     *
     * @param postUrl post地址
     * @param body    post实体
     * @param timeout 超时
     * @return 返回的实体
     * @throws UnsupportedEncodingException
     */
    public static String httpPost(String postUrl, String body, int timeout) throws UnsupportedEncodingException {
        Logger.log("start http post:" + postUrl + " with timeout:"
                + timeout);
        // No status check is made here; the body read by HttpRequest is returned as is. A null
        // body throws NullPointerException at getBytes before any request is sent.
        return HttpRequest.post(postUrl).connectTimeout(timeout).readTimeout(timeout).send(body.getBytes("UTF-8")).body("UTF-8");
    }

    /**
     * 将参数list使用URL编码 </br>
     *
     * @param params String... params 参数
     * @throws UnsupportedEncodingException
     */
    public static String buildQuery(String... params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        // Arguments are read as key, value pairs: buildQuery("q", "a b", "n", "1") gives
        // "q=a+b&n=1". An odd count makes params[i + 1] throw ArrayIndexOutOfBoundsException, and
        // no arguments give an empty string.
        for (int i = 0; i < params.length; i += 2) {
            // The flag puts an ampersand before every pair except the first.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(params[i], "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }

        return result.toString();
    }

    /**
     * 判断网络是否连接
     *
     * @return 网络是否连接
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as not connected.
        if (activeNetInfo != null) {
            return activeNetInfo.isConnected();
        }
        return false;
    }

    private static byte[] gzipCompress(byte[] input) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzos = new GZIPOutputStream(baos);
        gzos.write(input);
        // Closing the gzip stream writes its trailer; reading baos before the close would give
        // truncated data that cannot be decoded.
        gzos.close();
        return baos.toByteArray();
    }

    /**
     * Decompresses compressed starting at offset head, so a prefix can be skipped: head 4 on a
     * 100-byte array inflates bytes 4 to 99. It reads in 1024-byte chunks until the stream reports
     * -1.
     */
    private static byte[] gzipDecompress(byte[] compressed, int head)
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream bais = new ByteArrayInputStream(compressed, head,
                compressed.length - head);
        GZIPInputStream gzis = new GZIPInputStream(bais);
        byte[] buffer = new byte[1024];
        int len;
        while ((len = gzis.read(buffer, 0, 1024)) >= 0) {
            baos.write(buffer, 0, len);
        }
        baos.flush();
        baos.close();
        gzis.close();
        return baos.toByteArray();
    }

    /**
     * http get请求
     *
     * @param getUrl  url地址
     * @param timeOut 超时时间
     * @return 状态码、响应内容与错误信息
     */
    public static Object[] httpGet(String getUrl, int timeOut) {
        Object[] tmp = new Object[3];
        Logger.log("start http get:" + getUrl + " with timeout:"
                + timeOut);
        HttpRequest request = HttpRequest.get(getUrl).connectTimeout(timeOut).readTimeout(timeOut);
        // Success means exactly 200. Any other code goes into slot 0, with a message in slot 2.
        // Exceptions from the request are not caught here, unlike HttpGetTask.doGet.
        if (HttpURLConnection.HTTP_OK == request.code()) {
            tmp[0] = 0;
            tmp[1] = request.body("UTF-8");
            tmp[2] = null;
            Logger.log("start http get:" + getUrl + " OK");
        } else {
            tmp[0] = request.code();
            tmp[1] = null;
            tmp[2] = "Http Got Exception" + " code:" + request.code();
            Logger.log("start http get:" + getUrl + " http code:" + request.code());
        }
        return tmp;
    }

    private static Object[] postRaw(String url, String body, int timeout,
                                    boolean needResponse) throws IOException {
        URL url1 = new URL(url);
        HttpURLConnection conn = null;

        conn = (HttpURLConnection) url1.openConnection();

        conn.setReadTimeout(timeout);
        conn.setConnectTimeout(timeout);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // Writing the body through getOutputStream already opens the connection, so the later
        // connect() call adds nothing. The body has to be written before the response code is
        // read.
        OutputStream output = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                output, "UTF-8"));
        writer.write(body);
        writer.flush();
        writer.close();
        output.close();

        conn.connect();
        Object tmp[] = new Object[3];
        if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
            // On 200 the connection stays open, and the caller owns the returned stream and must
            // close it. When needResponse is false, slot 1 is null.
            InputStream entity = needResponse ? conn.getInputStream() : null;
            tmp[0] = 0;
            tmp[1] = entity;
            tmp[2] = null;
        } else {
            conn.disconnect();
            throw new IOException("Error http post :" + url + " response code:"
                    + conn.getResponseCode());
        }
        return tmp;
    }

    /**
     * 获取网络状态
     *
     * @return 网络状态
     */
    private static int getNetworkType(Context context) {
        boolean isNetAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            isNetAvailable = activeNetInfo.isConnected();
        }

        // Any connected network that is not Wi-Fi, such as Ethernet, is reported as MOBILE.
        if (isNetAvailable) {
            boolean isWifi = activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
            if (isWifi) {
                return NetworkType.WIFI;
            }
            return NetworkType.MOBILE;
        }
        return NetworkType.NONE;
    }

    /**
     * get 访问url，固定使用10000毫秒超时
     *
     * @param getUrl  要访问的url
     * @param timeOut 超时时间
     * @return 返回的数据， 字符串
     */
    public static String httpGetString(String getUrl, int timeOut) {

        Logger.log("start http get:" + getUrl + " with timeout:10000");

        HttpRequest request = HttpRequest.get(getUrl).connectTimeout(10000).readTimeout(10000);
        // The status code is not checked; whatever body HttpRequest reads is returned.
        return request.body("UTF-8");
    }

    private static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * 判断URL是否有效，固定使用3000毫秒超时
     */
    public static boolean isUrlReachable(String getUrl, int timeOut) {
        HttpRequest request = HttpRequest.get(getUrl).connectTimeout(3000).readTimeout(3000);
        // Only exactly 200 counts as reachable, so a redirect or a 204 gives false.
        return HttpURLConnection.HTTP_OK == request.code();
    }

    private static Object[] getRaw(String getUrl, int timeOut)
            throws IOException {
        URL url1 = new URL(getUrl);
        HttpURLConnection conn = null;
        conn = (HttpURLConnection) url1.openConnection();
        conn.setConnectTimeout(timeOut);
        conn.setReadTimeout(timeOut);
        conn.setRequestMethod("GET");
        conn.setChunkedStreamingMode(0);
        conn.connect();
        Object tmp[] = new Object[3];
        // Same contract as postRaw: the open stream goes in slot 1 on 200, and any other code
        // throws IOException.
        if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
            InputStream entity = conn.getInputStream();
            tmp[0] = 0;
            tmp[1] = entity;
            tmp[2] = null;
        } else {
            conn.disconnect();
            throw new IOException("Error http post :" + getUrl
                    + " response code:" + conn.getResponseCode());
        }
        return tmp;
    }
}
