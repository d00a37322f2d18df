/*
 * Runs blocking HttpURLConnection calls: request() sends form parameters and reads the reply as
 * UTF-8 text, and downloadFile() streams the reply into a temporary file that then replaces the
 * target. Both open connections through open() for fixed timeouts and read through copy(), which
 * closes the input stream and can report progress. Each connection is disconnected in a finally
 * block, on success and on failure.
 */
package com.selsaza.core.utils;

import com.selsaza.core.network.Request;
import com.selsaza.core.network.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Blocking HTTP calls; run them off the main thread (e.g. in _Subscribes). */
public class _Requests {

    /** GET sends the body as query string, POST as a form; the reply text is in Response.body. */
    public static Response request(Request request) throws IOException {
        // Encoded once and then used either in the URL or as the POST body.
        String params = encode(request.body);
        // Any method other than POST, DOWNLOAD included, is sent as GET.
        boolean post = "POST".equalsIgnoreCase(request.method);
        String url = request.url;
        // Example: url a?x=1 with body {y: 2} gives a?x=1&y=2; a url without ? gets ?y=2.
        if (!post && params.length() > 0) url += (url.contains("?") ? "&" : "?") + params;
        HttpURLConnection connection = open(url);
        try {
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            Response response = new Response();
            response.code = connection.getResponseCode();
            // Only 2xx counts as success; other codes read the error stream, so a server's error
            // text still lands in body.
            response.isSuccess = response.code >= 200 && response.code < 300;
            InputStream in = response.isSuccess ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can be null when there is no error body; then body stays unset.
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                copy(in, bytes, null, 0);
                response.body = bytes.toString("UTF-8");
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Downloads request.url to request.file, reporting progress; a file younger than the
     * download cache time is kept. A cancel (OnProgressListener.isCanceled) throws an IOException.
     */
    public static Response downloadFile(Request request) throws IOException {
        File file = new File(request.file);
        Response response = new Response();
        // An existing file modified less than downloadCacheTime ms ago is reported as a 200
        // success without any connection.
        if (file.exists() && System.currentTimeMillis() - file.lastModified() < request.downloadCacheTime) {
            response.code = 200;
            response.isSuccess = true;
            return response;
        }
        HttpURLConnection connection = open(request.url);
        try {
            response.code = connection.getResponseCode();
            response.isSuccess = response.code >= 200 && response.code < 300;
            // A non-2xx reply returns before any file is touched, so an older file stays as it
            // was.
            if (!response.isSuccess) return response;
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            // Writing to name.tmp first means a failed or cancelled download never replaces the
            // existing file, and the partial temp file is deleted.
            File temp = new File(file.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(temp);
            try {
                // A missing length (-1) becomes 0, so copy reports progress 0 with a total of 0.
                copy(connection.getInputStream(), out, request.progressListener, Math.max(0, connection.getContentLength()));
            } catch (IOException e) {
                out.close();
                temp.delete();
                throw e;
            }
            out.close();
            // The old file is deleted first, so the rename never needs to overwrite a target.
            if (file.exists()) file.delete();
            if (!temp.renameTo(file)) throw new IOException("rename failed: " + file);
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 30 s between reads; exceeding either throws a
        // SocketTimeoutException, which is an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private static void copy(InputStream in, OutputStream out, Request.OnProgressListener listener, int total) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read, done = 0;
            while ((read = in.read(buffer)) != -1) {
                // Cancellation is checked after each read and before the write; the IOException
                // lets downloadFile delete its temp file.
                if (listener != null && listener.isCanceled()) throw new IOException("下载已取消");
                out.write(buffer, 0, read);
                done += read;
                // The percent uses long math to avoid int overflow: 1,500,000 of 3,000,000 bytes
                // gives 50.
                if (listener != null) listener.onProgress(total > 0 ? (int) (done * 100L / total) : 0, done, total);
            }
        } finally {
            in.close();
        }
    }

    private static String encode(Map<String, ?> body) throws IOException {
        StringBuilder builder = new StringBuilder();
        // A null body gives an empty string, so no query string or form data is added.
        if (body == null) return "";
        for (Map.Entry<String, ?> entry : body.entrySet()) {
            if (builder.length() > 0) builder.append('&');
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return builder.toString();
    }
}
