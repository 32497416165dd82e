/*
 * Sends one HTTP request with HttpURLConnection and returns an HttpResponse holding the status
 * code, status message and body text, catching every failure instead of throwing. A POST body is
 * written from a string and gzip-compressed through writeGzip when asked, and the JSON content
 * type is always declared. The shorter request overload just passes no User-Agent.
 */
package com.tallano.location.toolkit.task;

import android.text.TextUtils;
import android.util.Log;

import com.tallano.location.toolkit.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

public class HttpClient {

    public static HttpResponse request(String url, String method, int timeout, String postBodyStr, boolean isGzip) {
        return request(url, method, timeout, postBodyStr, isGzip, null);
    }

    /**
     * Network and I/O errors are caught and logged rather than thrown; code stays 1009 when no
     * HTTP status was received. A non-empty userAgent is sent as the User-Agent header.
     */
    public static HttpResponse request(String url, String method, int timeout, String postBodyStr, boolean isGzip, String userAgent) {
        HttpResponse httpResponse = new HttpResponse();
        // 1009 stays as the code whenever the request fails before a status line arrives, such as
        // a bad URL, a refused connection or a timeout. This lets callers tell that case apart
        // from real HTTP statuses.
        httpResponse.code = 1009;

        HttpURLConnection httpURLConnection = null;
        OutputStream out = null;
        InputStream in = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            Logger.e("HTTP", "[请求]request:" + postBodyStr);
            URL uri = new URL(url);
            httpURLConnection = (HttpURLConnection) uri.openConnection();
            // The method is matched case-sensitively against "POST". Only then is output enabled
            // and a body sent, so other methods ignore postBodyStr.
            if (method.equals("POST")) {
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
            }
            httpURLConnection.setReadTimeout(timeout);
            // The same timeout bounds connecting and each read separately, so a slow response can
            // take longer than timeout in total.
            httpURLConnection.setConnectTimeout(timeout);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod(method);

            Logger.e("HTTP", "isGzip:" + isGzip);
            if (isGzip) {
                httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
            }
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            if (!TextUtils.isEmpty(userAgent)) {
                httpURLConnection.setRequestProperty("User-Agent", userAgent);
            }

            if (method.equals("POST")) {
                out = httpURLConnection.getOutputStream();
                // The body is encoded with the platform default charset. A null postBodyStr on a
                // POST throws here and is caught below, leaving code 1009.
                byte[] data = postBodyStr.getBytes(Charset.defaultCharset());
                if (isGzip) {
                    writeGzip(data, out);
                } else {
                    out.write(data);
                    out.flush();
                }
            }

            int statusCode = httpURLConnection.getResponseCode();
            String statusMessage = httpURLConnection.getResponseMessage();
            httpResponse.code = statusCode;
            httpResponse.message = statusMessage;

            Logger.e("HTTP", "[请求]statusCode:" + statusCode + " statusMessage:" + statusMessage);

            in = httpURLConnection.getInputStream();
            // getInputStream throws for error statuses such as 404 or 500. In that case the code
            // and message are already set, but jsonData stays null.
            if (in == null)
                return httpResponse;

            byteArrayOutputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byteArrayOutputStream.flush();
            // toString decodes the collected bytes with the platform default charset.
            httpResponse.jsonData = byteArrayOutputStream.toString();

            Logger.e("HTTP", "[请求]result:" + httpResponse.jsonData);

        } catch (Throwable e) {
            Logger.e("HTTP", Log.getStackTraceString(e));
        } finally {
            try {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException ex) {
                Logger.e("HTTP", ex.toString());
            }
        }

        return httpResponse;
    }

    private static void writeGzip(byte[] data, OutputStream os) {

        ByteArrayInputStream gin = null;
        GZIPOutputStream gout = null;
        try {
            gin = new ByteArrayInputStream(data);
            gout = new GZIPOutputStream(os);

            byte[] buf = new byte[1024];
            int num;

            while ((num = gin.read(buf)) != -1) {
                gout.write(buf, 0, num);
            }
            gout.flush();

            // Closing the gzip stream writes its trailer and also closes os, the connection's
            // output stream. Any failure here is swallowed, leaving request to report whatever
            // status the server returns.
            gout.close();
            gin.close();
        } catch (final Throwable ex) {

        }
    }
}
