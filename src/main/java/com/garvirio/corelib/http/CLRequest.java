/*
 * Sends a single HTTP request with a text body through HttpURLConnection and reports the outcome
 * to a CLIResponseHttp listener. Headers and the read timeout are set first, then the body is
 * written, then the status is read. A 200 response is decoded according to its Content-Encoding
 * and turned into a string for onSuccess. Any exception along the way is routed to onFailed, and
 * the finally block disconnects the connection once it has been opened.
 */
package com.garvirio.corelib.http;

import android.util.Log;

import com.garvirio.corelib.util.CLUtilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class CLRequest {


    /**
     * contentEncoding and contentType are skipped when empty but must not be null, since equals is
     * called on them. A timeout of 0 keeps the connection's default read timeout. If the status is
     * not 200 and nothing throws, neither listener method is called.
     */
    public static void sendRequest(String method, String serverUrl, String requestBody, String contentEncoding, String contentType, int timeout, CLIResponseHttp responseListener) {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            // URL Building
            URL url = new URL(serverUrl);
            Log.v("cccccccccccccccccccc","Posting '" + requestBody + "' to " + url);
            byte[] body = requestBody.getBytes();
            Log.e("URL","> "+url);
            conn = (HttpURLConnection) url.openConnection();
            // Needed so that getOutputStream below can be used to write the body.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            if (timeout != 0) {
                conn.setReadTimeout(timeout);
            }
            if (!contentEncoding.equals("")) {
                conn.setRequestProperty("Accept-Encoding", contentEncoding);
            }
            if (!contentType.equals("")) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            conn.setRequestMethod(method);
            // Connexion
            conn.connect();
            // body
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();
            // Response
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                // The decoder is chosen by the response's Content-Encoding. HTTP's "deflate" is
                // zlib-wrapped deflate data, which the stream's own Inflater reads and ends on close.
                if ("gzip".equals(conn.getContentEncoding())) {
                    is = new GZIPInputStream(conn.getInputStream());
                } else if ("deflate".equals(conn.getContentEncoding())) {
                    is = new InflaterInputStream(conn.getInputStream());
                } else {
                    is = conn.getInputStream();
                }
                responseListener.onSuccess(CLUtilities.getInstance().streamToString(is));
            }
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseListener.onFailed(CLUtilities.getInstance().streamToString(is),e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }
}
