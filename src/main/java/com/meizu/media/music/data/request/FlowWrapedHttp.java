/*
 * Sends GET, form POST and file downloads over HttpURLConnection. Each request opens its own
 * connection through open, which rewrites the address with toServer and sets 10-second connect and
 * read timeouts. read accepts only HTTP 200. Every public method catches IOException, logs it and
 * returns null, then disconnects in finally. The one shared state is the lazily made singleton.
 */
package com.meizu.media.music.data.request;

import android.net.Uri;
import android.util.Log;

import com.meizu.media.common.utils.PostParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The HTTP transport of the server requests. Every request goes to the server that
 * RequestHelper's setting names: an absolute URL keeps only its path and query. A failed request
 * gives null, which the callers take as "no answer".
 */
public class FlowWrapedHttp {
    private static final String TAG = "FlowWrapedHttp";
    private static final int TIMEOUT_MS = 10000;
    /**
     * Created on first use under the class lock.
     */
    private static FlowWrapedHttp instance;

    public static synchronized FlowWrapedHttp getInstance() {
        if (instance == null) {
            instance = new FlowWrapedHttp();
        }
        return instance;
    }

    /**
     * A relative path goes to buildUrl unchanged. An absolute address with path /api/a.do and
     * query x=1 becomes buildUrl("/api/a.do?x=1"); its scheme and host are dropped. The encoded
     * path and query are used, so nothing is encoded twice.
     */
    static String toServer(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            return RequestHelper.buildUrl(url);
        }
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        String query = uri.getEncodedQuery();
        return RequestHelper.buildUrl(path + (query == null ? "" : "?" + query));
    }

    /** GET of String.format(format, args); the answer's text, or null. */
    public String get(String format, Object... args) {
        HttpURLConnection connection = null;
        try {
            // A bad format string throws an unchecked exception, which is not caught here.
            connection = open(String.format(format, args));
            return read(connection);
        } catch (IOException e) {
            Log.w(TAG, "get failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** POST of the parameters as a form; the answer's text, or null. */
    public String postForm(String url, List<PostParameter> params) {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (PostParameter param : params) {
                // The separator goes before every pair but the first.
                if (body.length() > 0) {
                    body.append('&');
                }
                // Both sides are percent-encoded, so the name q with the value "a b" becomes
                // q=a%20b. A null value is sent as an empty value.
                body.append(Uri.encode(param.getName())).append('=')
                        .append(param.getValue() == null ? "" : Uri.encode(param.getValue()));
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            // The method and output flag must be set before getOutputStream, since the connection
            // starts at that call.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body stream is closed before the answer is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return read(connection);
        } catch (IOException e) {
            Log.w(TAG, "postForm failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads url into the file fileName; with overwrite an existing file is replaced. The file,
     * or null when the download failed (a partial file is removed).
     */
    public File downloadFile(String url, String fileName, boolean overwrite) {
        File file = new File(fileName);
        // An existing file is returned without any network call.
        if (file.exists() && !overwrite) {
            return file;
        }
        // Data is written to fileName plus ".part", so a failed download never leaves a partial
        // file under the real name.
        File temp = new File(fileName + ".part");
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            // Any status other than 200, redirects included, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                copy(in, out);
            }
            if (!temp.renameTo(file)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            Log.w(TAG, "downloadFile failed: " + e);
            return null;
        } finally {
            // Always runs. After a successful rename the temporary file is gone and this does
            // nothing; otherwise it removes the partial data.
            temp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(toServer(url)).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request. An error body is never read.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // Decoded as UTF-8, whatever charset the answer declares.
            return out.toString("UTF-8");
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Stops when read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
