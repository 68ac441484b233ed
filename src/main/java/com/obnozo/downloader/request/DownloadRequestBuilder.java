/*
 * Turns a download request's JSON into the settings a DownloadRequest is built from. url is
 * required, and the other values come from the optional options object. The constructor then fills
 * defaults in a fixed order: identify, priority, target path, timeouts and retries. build just
 * passes the filled builder to DownloadRequest, which shares this package and so can read the
 * package-private fields.
 */
package com.obnozo.downloader.request;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.obnozo.downloader.internal.ComponentHolder;

import fox.core.file.FileAccessor;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRequestBuilder {


    /**
     * When options is absent these fields start as null or 0 and are only set by the default steps
     * in the constructor.
     */
    String url;
    String method;
    String data;
    int retry;
    int timeout;
    long retryInterval;
    /**
     * After construction fileName holds only the file's name and dirPath the folder it goes in.
     */
    String fileName;
    String dirPath;
    HashMap<String, String> headers;
    String uuid;
    int priority;
    String userAgent;
    JSONObject options;


    /**
     * Both are set from the page's timeout when one is given, otherwise from ComponentHolder's
     * read and connect defaults.
     */
    int readTimeout;
    int connectTimeout;

    public DownloadRequestBuilder(JSONObject object) throws JSONException {

        this.url = JsonHelper.getString(object, "url", "");

        // A missing or empty url is reported as a JSONException, the same exception type as
        // malformed JSON.
        if (TextUtils.isEmpty(url))
            throw new JSONException("url is not enable null");

        this.options = object.optJSONObject("options");

        if (options != null) {

            this.method = JsonHelper.getString(options, "method", "");
            this.data = JsonHelper.getString(options, "data", "");
            this.fileName = JsonHelper.getString(options, "filename", "");
            this.priority = JsonHelper.getInt(options, "priority", 0);
            this.timeout = JsonHelper.getInt(options, "timeout", 120000);
            this.retry = JsonHelper.getInt(options, "retry", 3);
            this.retryInterval = JsonHelper.getLong(options, "retryInterval", 30000L);
            this.uuid = JsonHelper.getString(options, "identify", "");

            // The header object is converted through Gson into a string-to-string map; headers
            // stays null when there is no header.
            JSONObject header = JsonHelper.getJSONObject(options, "header");
            if (header != null)
                this.headers = (HashMap) GsonHelper.toJsonObject(header.toString(), new TypeToken<HashMap<String, String>>() {
                }.getType());

        }

        // An absent or empty identify gets a random UUID, so every request has a key.
        if (TextUtils.isEmpty(uuid)) uuid = UUID.randomUUID().toString();

        // Priority 0, whether given or defaulted, is replaced by the next value of the shared
        // sequence generator, so such requests get increasing priorities in creation order.
        if (priority == 0)
            priority = ComponentHolder.getInstance().getSequenceGenerator().incrementAndGet();


        if (TextUtils.isEmpty(fileName)) {
            dirPath = FileAccessor.getInstance().getsDownloadFullPath();
        } else {

            // Paths starting with "_" are relative aliases resolved against the download directory
            if (fileName.startsWith("_")) {
                fileName = FileAccessor.getInstance().convert2AbsFullPath(FileAccessor.getInstance().getsDownloadFullPath(), fileName);
            }
            // An empty result from the conversion means the alias prefix was not recognized.
            if (TextUtils.isEmpty(fileName))
                throw new JSONException("fileName error, just support startWith _documents/,_doc/,_downloads/");

            // Splits the full path, e.g. "/storage/app/downloads/a.pdf" gives dirPath
            // "/storage/app/downloads" and fileName "a.pdf".
            File file = new File(fileName);
            dirPath = file.getParent();
            fileName = file.getName();
        }

        // A timeout the page gives is used; without one the component defaults apply.
        if (!JsonHelper.isNull(options, "timeout")) {
            readTimeout = timeout;
            connectTimeout = timeout;
        } else {
            readTimeout = ComponentHolder.getInstance().getReadTimeout();
            connectTimeout = ComponentHolder.getInstance().getConnectTimeout();
        }

        // A retry of 0, absent or explicit, becomes 3, and below an interval of 0 becomes 30000
        // ms, so neither ends up zero.
        if (retry == 0)
            retry = 3;

        if (retryInterval == 0)
            retryInterval = 30000L;

    }

    public DownloadRequest build() {
        return new DownloadRequest(this);
    }

}
