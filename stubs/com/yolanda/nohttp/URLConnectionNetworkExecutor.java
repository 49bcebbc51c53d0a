/*
 * Replacement for NoHttp's URLConnectionNetworkExecutor (see NoHttp.java): a GET through
 * HttpURLConnection. The body is read whatever the status, as NoHttp does.
 */
package com.yolanda.nohttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the URL with 10-second timeouts; a status of 400 or above reads the error stream, and a
 * null stream gives an empty body.
 */
public class URLConnectionNetworkExecutor implements NetworkExecutor {

    @Override
    public byte[] execute(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
