/*
 * Sends a form POST and keeps the answer open. Names and values are URL-encoded as UTF-8 and
 * joined with = and &, the bytes are written through a URLConnection, and getInputStream hands
 * back the response stream for the caller to read and close.
 */
package com.altetra.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * POST twin of DownloadManager: the constructor sends the parameters as an urlencoded UTF-8 form
 * and opens the answer.
 */
public class HttpPostRequest {

    private InputStream inputStream;

    public HttpPostRequest(String urlString, List<NameValuePair> params) throws IOException {
        StringBuilder body = new StringBuilder();
        // Example: the pairs a=x y and b=1 give the body a=x+y&b=1.
        for (NameValuePair p : params) {
            if (body.length() > 0)
                body.append('&');
            body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
            // A null value is sent as an empty one.
            if (p.getValue() != null)
                body.append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        byte[] data = body.toString().getBytes("UTF-8");

        URLConnection conn = new URL(urlString).openConnection();
        conn.setDefaultUseCaches(false);
        // setDoOutput has to come before getOutputStream; for an HTTP URL it makes the request a
        // POST.
        conn.setDoOutput(true);
        // A 30-second read timeout; the connect timeout keeps its default.
        conn.setReadTimeout(30000);
        conn.setRequestProperty("User-Agent", DownloadManager.HTTP_USER_AGENT);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(data);
        out.close();
        // The response is opened only after the body is written and closed. For HTTP, an error
        // status makes this throw IOException.
        inputStream = conn.getInputStream();
    }

    public InputStream getInputStream() {
        return this.inputStream;
    }
}
