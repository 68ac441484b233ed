package com.obnozo.upload.request;

import com.obnozo.upload.OnStateChangeListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One upload: where it goes, its files and form fields, and how far it got. Status: -1001
 * created, 0 queued, 1 connecting, 2 connected, 3 sending, 4 done, 5 paused, -999 aborted, -1
 * failed. A listener hears each change of status.
 */
public class UploadRequest {

    private final String uploadId;
    private final String url;
    private final HashMap<String, String> headers;
    private final int readTimeout;
    private final int connectTimeout;
    private final Map<String, UploadFileInfo> files = new LinkedHashMap<>();
    private final Map<String, String> datas = new LinkedHashMap<>();
    private volatile int status;
    private volatile long totalBytes;
    private volatile long uploadedBytes;
    private volatile String responseText = "";
    private Future<?> future;
    private OnStateChangeListener listener;

    UploadRequest(UploadRequestBuilder builder) {
        uploadId = builder.uploadId;
        url = builder.url;
        headers = builder.headers;
        readTimeout = builder.timeout;
        connectTimeout = builder.timeout;
    }

    private UploadRequest(UploadRequest other) {
        uploadId = other.uploadId;
        url = other.url;
        headers = other.headers;
        readTimeout = other.readTimeout;
        connectTimeout = other.connectTimeout;
        files.putAll(other.files);
        datas.putAll(other.datas);
        status = other.status;
        totalBytes = other.totalBytes;
        uploadedBytes = other.uploadedBytes;
        responseText = other.responseText;
    }

    public String getUuid() {
        return uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        boolean changed = this.status != status;
        this.status = status;
        if (changed && status != -999 && status != 4 && status != -1) {
            deliverStateEvent();
        }
    }

    public Map<String, UploadFileInfo> getFiles() {
        return files;
    }

    /**
     * Files are kept by their key; a second file with the same key replaces the first.
     */
    public void addFile(UploadFileInfo file) {
        files.put(file.getKey(), file);
    }

    public Map<String, String> getDatas() {
        return datas;
    }

    public void addData(String key, String value) {
        datas.put(key, value);
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public void cancel() {
        status = -999;
        if (future != null) {
            future.cancel(true);
        }
    }

    public UploadRequest copy() {
        return new UploadRequest(this);
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public void setUploadedBytes(long uploadedBytes) {
        this.uploadedBytes = uploadedBytes;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void deliverStartEvent() {
        setStatus(2);
    }

    public void deliverStateEvent() {
        OnStateChangeListener current = listener;
        if (current != null) {
            current.onStateChange(toJson());
        }
    }

    public void deliverSuccess() {
        OnStateChangeListener current = listener;
        if (current != null) {
            current.onSuccess(toJson());
        }
    }

    public void deliverError(String message) {
        OnStateChangeListener current = listener;
        if (current != null) {
            current.onError(message, toJson());
        }
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uploadId", uploadId);
            json.put("url", url);
            json.put("state", status);
            json.put("uploadedSize", uploadedBytes);
            json.put("totalSize", totalBytes);
            json.put("responseText", responseText);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * A file of the upload: its path, form key, file name and type.
     */
    public static class UploadFileInfo {
        private String path;
        private String key;
        private String name;
        private String mime;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMime() {
            return mime;
        }

        public void setMime(String mime) {
            this.mime = mime;
        }
    }
}
