/*
 * Carries one HTTP download from its settings to a file on disk and reports its progress as JSON.
 * The builder's values, including the target file, are fixed at construction. run() repeats
 * transfer() with retries, and transfer() opens the connection, asks only for the missing bytes
 * when part of the file exists, and streams into the file while updating the size fields. State,
 * sizes and the stop flag are written by the download thread and by pause() or abort() from other
 * threads, and changeState() both records a state and pushes toJson() to the listener.
 * markStarted() must come before run(), because it clears the stop flag that pause or abort left
 * set.
 */
package com.obnozo.downloader.request;

import android.text.TextUtils;

import com.obnozo.downloader.OnStateChangeListener;

import fox.core.file.FileAccessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One download: the address fetched into a file, resumed from where it stopped with a Range
 * request. State: 0 created, 1 started, 2 connected, 3 receiving, 4 finished, 5 paused, -1 failed.
 */
public class DownloadRequest {

    public static final int CREATED = 0;
    public static final int STARTED = 1;
    public static final int CONNECTED = 2;
    public static final int RECEIVING = 3;
    public static final int FINISHED = 4;
    public static final int PAUSED = 5;
    public static final int FAILED = -1;
    /** The least time between two progress reports while receiving, in milliseconds. */
    private static final long PROGRESS_INTERVAL = 300;

    private final String url;
    private final String method;
    private final String data;
    private final HashMap<String, String> headers;
    private final String uuid;
    private final int priority;
    private final int readTimeout;
    private final int connectTimeout;
    private final int retry;
    private final long retryInterval;
    private final File file;
    /**
     * Volatile, so state and sizes written on the download thread are seen by callers on other
     * threads without locking.
     */
    private volatile int state = CREATED;
    private volatile long downloadedSize;
    /**
     * -1 means unknown, as when the server sends no content length.
     */
    private volatile long totalSize = -1;
    private volatile boolean stopped;
    private OnStateChangeListener listener;

    DownloadRequest(DownloadRequestBuilder builder) {
        url = builder.url;
        // With no method the request uses GET; any other method is upper-cased, so "post" still
        // matches the POST check in transfer().
        method = TextUtils.isEmpty(builder.method) ? "GET" : builder.method.toUpperCase();
        data = builder.data;
        headers = builder.headers;
        uuid = builder.uuid;
        priority = builder.priority;
        readTimeout = builder.readTimeout;
        connectTimeout = builder.connectTimeout;
        retry = builder.retry;
        retryInterval = builder.retryInterval;
        String dir = builder.dirPath == null ? FileAccessor.getInstance().getsDownloadFullPath() : builder.dirPath;
        String name = builder.fileName;
        if (TextUtils.isEmpty(name)) {
            String path = url.replaceAll("[?#].*$", "");
            name = path.substring(path.lastIndexOf('/') + 1);
            if (name.isEmpty()) {
                name = uuid;
            }
        }
        file = new File(dir, name);
    }

    public String getIdentify() {
        return uuid;
    }

    public int getPriority() {
        return priority;
    }

    public int getState() {
        return state;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    private void changeState(int state) {
        this.state = state;
        // The listener is copied into a local, so the null check and the call see the same value
        // even if abort() clears the field in between.
        OnStateChangeListener current = listener;
        if (current != null) {
            current.onStateChange(toJson());
        }
    }

    /**
     * Marks the download started; it runs when run() is called.
     */
    public void markStarted() {
        stopped = false;
        changeState(STARTED);
    }

    /**
     * Stops the transfer after the bytes in hand; run() then ends paused.
     */
    public void pause() {
        stopped = true;
        // In CONNECTED or RECEIVING, the transfer loop sees the flag and run() reports PAUSED
        // itself; in any other state nothing else would, so the state is set here.
        if (state != RECEIVING && state != CONNECTED) {
            changeState(PAUSED);
        }
    }

    /**
     * Stops the transfer for good and removes the partial file.
     */
    public void abort() {
        stopped = true;
        listener = null;
        // The file is deleted whatever the state, so aborting a finished download also removes its
        // result.
        file.delete();
    }

    /**
     * Fetches the rest of the file, retrying a failed connection, and ends finished, paused or
     * failed.
     */
    public synchronized void run() {
        IOException last = null;
        // attempt runs from 0 to retry, so retry = 2 allows three tries, and a stop ends the loop
        // before the next try.
        for (int attempt = 0; attempt <= retry && !stopped; attempt++) {
            try {
                transfer();
                if (stopped) {
                    changeState(PAUSED);
                } else {
                    changeState(FINISHED);
                    OnStateChangeListener current = listener;
                    if (current != null) {
                        current.onSuccess(toJson());
                    }
                }
                return;
            } catch (IOException e) {
                last = e;
                // Waits between tries but not after the last one; an interrupt during the wait
                // sets stopped, so the loop ends and reports PAUSED rather than FAILED.
                sleep(attempt < retry ? retryInterval : 0);
            }
        }
        // Reached when every try failed or a stop came between tries; a stop is reported as PAUSED
        // in preference to the failure.
        if (stopped) {
            changeState(PAUSED);
            return;
        }
        changeState(FAILED);
        OnStateChangeListener current = listener;
        if (current != null) {
            current.onError(last == null ? "download failed" : String.valueOf(last.getMessage()), toJson());
        }
    }

    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            stopped = true;
        }
    }

    private void transfer() throws IOException {
        file.getParentFile().mkdirs();
        // The bytes already on disk decide whether to resume, so an existing 4000-byte file sends
        // "Range: bytes=4000-".
        long have = file.isFile() ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            if ("POST".equals(method) && !TextUtils.isEmpty(data)) {
                connection.setDoOutput(true);
                try (OutputStream body = connection.getOutputStream()) {
                    body.write(data.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // A 416 with a partial file is taken to mean the file is already complete; transfer()
            // returns without reading, and run() then reports FINISHED.
            if (code == 416 && have > 0) {
                totalSize = have;
                downloadedSize = have;
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // Only a 206 appends; a 200 means the server ignored the Range header and sent the
            // whole body, so the file is rewritten from byte 0.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            downloadedSize = append ? have : 0;
            long length = connection.getContentLengthLong();
            // The total is the bytes on disk plus the remaining length, so 4000 bytes held and a
            // 6000-byte 206 body give 10000.
            totalSize = length < 0 ? -1 : downloadedSize + length;
            changeState(CONNECTED);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int read;
                changeState(RECEIVING);
                long reported = System.currentTimeMillis();
                // The stop flag is checked before each read, so pause or abort takes effect within
                // one 8 KB buffer; a stop ends transfer() normally and run() reports PAUSED.
                while (!stopped && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloadedSize += read;
                    // Progress goes out at most about every 300 ms; the last bytes may arrive
                    // without a progress report, and the FINISHED report then carries the final
                    // size.
                    if (System.currentTimeMillis() - reported >= PROGRESS_INTERVAL) {
                        reported = System.currentTimeMillis();
                        changeState(RECEIVING);
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("identify", uuid);
            json.put("url", url);
            // The file is reported by the path FileAccessor converts it to, not by its absolute
            // path.
            json.put("filename", FileAccessor.getInstance().convert2RelPath(file.getAbsolutePath()));
            json.put("state", state);
            json.put("downloadedSize", downloadedSize);
            json.put("totalSize", totalSize);
        } catch (JSONException e) {
            // The checked exception is wrapped as unchecked, so callers of toJson() need no throws
            // clause.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
