/*
 * Describes one resource to download (URL, target file, expected size and MD5, and a thread count
 * derived from the size) and checks whether the local copy is complete. It also carries static
 * HTTP and network helpers. These include GET and POST wrappers around HttpRequest that return
 * body text or a status triple, and raw HttpURLConnection openers that hand back a live input
 * stream. The rest are gzip and Base64 helpers and connectivity checks through
 * ConnectivityManager.
 */
package com.elvorix.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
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

/**
 * Task that specify how to download a resource
 *
 */
public class DownloadTask {
    protected String url;
    protected File file;
    protected long fileSize;
    protected String md5;
    /**
     * Number of range threads planned for this download, from 1 to 20 when set by the
     * four-argument constructor.
     */
    protected int threadCount;


    public DownloadTask() {
    }

    public DownloadTask(String url, File file, long size, String md5) {
        threadCount = 1;
        this.url = url;
        this.file = file;
        this.md5 = md5;
        fileSize = size;
        // One thread per whole 512000 bytes plus one, capped at 20: 1,200,000 bytes gives 2 + 1 =
        // 3, 0 bytes gives 1, and 20,000,000 bytes gives 40, cut to 20.
        threadCount = (int) (fileSize / 512000 + 1);
        if (threadCount > 20) {
            threadCount = 20;
        }
    }

    /**
     * Gzips the UTF-8 bytes of the text and returns them as Base64 with DEFAULT flags, which break
     * the output into lines.
     */
    private static String compressBase64(String jsonString) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] data = jsonString.getBytes(Charset.forName("UTF-8"));
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();

        return base64Encode(out.toByteArray());
    }

    /**
     * Posts the text as UTF-8 bytes, using the same value for connect and read timeouts, and
     * returns the response body decoded as UTF-8.
     */
    public static String httpPost(String urlPath, String data, int timeout) throws UnsupportedEncodingException {
        Logger.info("start http post:" + urlPath + " with timeout:" + timeout);
        com.elvorix.download.HttpRequest request =
                com.elvorix.download.HttpRequest.post(urlPath).connectTimeout(timeout).readTimeout(timeout).send(data.getBytes("UTF-8"));
        return request.body("UTF-8");
    }

    /**
     * Takes alternating keys and values and URL-encodes each, so ("a","1","b","x y") gives
     * a=1&b=x+y. No arguments give an empty string, and an odd count throws
     * ArrayIndexOutOfBoundsException when the last key has no value.
     */
    public static String buildQuery(String... params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            if (i != 0) {
                query.append("&");
            }
            query.append(URLEncoder.encode(params[i], "UTF-8")).append("=").append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        return query.toString();
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as disconnected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();
        return out.toByteArray();
    }

    /**
     * Skips the first offset bytes of input and inflates the rest, so offset must be between 0
     * and input.length.
     */
    private static byte[] gunzip(byte[] input, int offset) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPInputStream gunzip = new GZIPInputStream(new ByteArrayInputStream(input, offset, input.length - offset));
        byte[] buf = new byte[1024];
        int num;
        // Reads until the gzip stream reports end of data with -1.
        while ((num = gunzip.read(buf, 0, buf.length)) >= 0) {
            out.write(buf, 0, num);
        }
        out.flush();
        out.close();
        gunzip.close();
        return out.toByteArray();
    }

    /**
     * @return [error, String result, String msg]
     */
    public static Object[] httpGet(String urlPath, int timeout) {
        Object[] result;
        String msg;
        result = new Object[3];
        Logger.info("start http get:" + urlPath + " with timeout:" + timeout);
        com.elvorix.download.HttpRequest request =
                com.elvorix.download.HttpRequest.get(urlPath).connectTimeout(timeout).readTimeout(timeout);
        // Only 200 counts as success and gives [0, body, null]; any other status gives [status,
        // null, message], so slot 0 is zero exactly on success.
        if (request.code() == HttpURLConnection.HTTP_OK) {
            result[0] = 0;
            result[1] = request.body("UTF-8");
            result[2] = null;
            msg = "start http get:" + urlPath + " OK";
        } else {
            result[0] = request.code();
            result[1] = null;
            result[2] = "Http Got Exception code:" + request.code();
            msg = "start http get:" + urlPath + " http code:" + request.code();
        }
        Logger.info(msg);
        return result;
    }

    /**
     * Writes the form body through getOutputStream, which opens the connection, so the later
     * connect call has no further effect. On 200 it returns [0, stream, null], with a null stream
     * when needResult is false; otherwise it disconnects and throws IOException. Closing a
     * returned stream is left to the caller.
     */
    private static Object[] postStream(String urlPath, String postData, int timeout, boolean needResult) throws IOException {
        URL url = new URL(urlPath);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        //设置参数
        connection.setReadTimeout(timeout);
        connection.setConnectTimeout(timeout);
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);

        //写入数据
        OutputStream os = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(postData);
        writer.flush();
        writer.close();
        os.close();

        //连接
        connection.connect();
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = needResult ? connection.getInputStream() : null;
            return new Object[]{0, inputStream, null};
        } else {
            connection.disconnect();
            throw new IOException("Error http post :" + urlPath + " response code:" + connection.getResponseCode());
        }
    }

    /**
     * check network, Wi-Fi or 3G
     **/
    private static int getNetworkType(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if ((networkInfo != null) && (networkInfo.isConnected())) {
            // Any connected network other than Wi-Fi is reported as MOBILE.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkType.WIFI;
            }
            return NetworkType.MOBILE;
        }
        return NetworkType.NONE;
    }

    public static String httpGetText(String urlPath, int timeout) {
        // The timeout argument is replaced, so every call uses 10000 ms for both connect and read.
        timeout = 10000;
        Logger.info("start http get:" + urlPath + " with timeout:" + timeout);
        com.elvorix.download.HttpRequest request =
                com.elvorix.download.HttpRequest.get(urlPath).connectTimeout(timeout).readTimeout(timeout);
        return request.body("UTF-8");
    }

    private static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /***
     * 测试URL连通性用
     */

    public static boolean isUrlReachable(String urlPath, int timeout) {
        // Uses fixed 3000 ms connect and read timeouts instead of the timeout argument, and only a
        // 200 status counts as reachable.
        int connectTimeout = 3000;
        int readTimeout = 3000;
        com.elvorix.download.HttpRequest request =
                com.elvorix.download.HttpRequest.get(urlPath).connectTimeout(connectTimeout).readTimeout(readTimeout);
        return request.code() == HttpURLConnection.HTTP_OK;
    }

    /**
     * Same contract as postStream, but for a GET: returns [0, stream, null] on 200, otherwise
     * disconnects and throws IOException; the caller owns the returned stream.
     */
    private static Object[] openGetStream(String urlPath, int timeout) throws IOException {
        URL url = new URL(urlPath);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(timeout);
        urlConnection.setReadTimeout(timeout);
        urlConnection.setRequestMethod("GET");
        urlConnection.setChunkedStreamingMode(0);
        urlConnection.connect();
        InputStream inputStream = null;
        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            inputStream = urlConnection.getInputStream();
            return new Object[]{0, inputStream, null};
        } else {
            urlConnection.disconnect();
            throw new IOException("Error http post :" + urlPath + " response code:" + urlConnection.getResponseCode());
        }
    }

    /**
     * A missing file is never complete. An existing file is complete when no MD5 is set; otherwise
     * only when the stored MD5 equals FileUtils.md5 of the file, compared as case-sensitive
     * strings.
     */
    public final boolean isComplete(boolean checkSize) {
        if (file.exists()) {
            if (md5 == null || md5.isEmpty())
                return true;
            return this.md5.equals(FileUtils.md5(file));
        } else {
            return false;
        }
    }
}
