// Stand-in for the OkGo HTTP library (com.lzy.okgo), which no registry serves: only the members
// ErrorHelper calls, sending a real form-encoded POST over HttpURLConnection.
package com.lzy.okgo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class OkGo {

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<T>(url);
    }

    public static class PostRequest<T> {
        private final String url;
        private final StringBuilder form = new StringBuilder();

        PostRequest(String url) {
            this.url = url;
        }

        public PostRequest<T> params(String key, String value) {
            try {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        /** Sends the request on the calling thread and returns the response body. */
        public String execute() throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
                // A status outside 2xx throws IOException here, unlike OkGo, whose execute() hands
                // back the okhttp Response whatever its status code, so callers that read the body
                // must catch this instead.
                if (conn.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                }
                return body.toString("UTF-8");
            } finally {
                conn.disconnect();
            }
        }
    }
}
