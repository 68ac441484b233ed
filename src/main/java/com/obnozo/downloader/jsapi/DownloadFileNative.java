/*
 * Exposes the download operations to the framework's native-call facade. The ARouter route
 * registers the class under its path, and call picks the DownloadFileInfo method whose action name
 * matches, passing params and the callback through unchanged. Replies to the caller come from
 * those methods, not from this class, except when an exception escapes them.
 */
package com.obnozo.downloader.jsapi;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.util.LogHelper;

@Route(path = "/obnozo_downloader/DownloadFileNative")
public class DownloadFileNative implements INative {

    /**
     * Action names are compared with equalsIgnoreCase, so "STARTALL" or "startall" also selects
     * startAll.
     */
    private static final String CREATE_DOWNLOAD = "createDownload";
    private static final String START = "start";
    private static final String START_ALL = "startAll";
    private static final String RESUME = "resume";
    private static final String PAUSE = "pause";
    private static final String ABORT = "abort";
    private static final String CLEAR = "clear";
    private static final String ENUMERATE = "enumerate";
    private static final String STATECHANGE = "stateChanged";

    @Override
    public void call(String action, String params, ICallback iCallback) {
        try {
            if (CREATE_DOWNLOAD.equalsIgnoreCase(action)) {
                DownloadFileInfo.createDownload(params, iCallback);
            } else if (START.equalsIgnoreCase(action)) {
                DownloadFileInfo.start(params, iCallback);
            } else if (START_ALL.equalsIgnoreCase(action)) {
                DownloadFileInfo.startAll(params, iCallback);
            } else if (RESUME.equalsIgnoreCase(action)) {
                DownloadFileInfo.resume(params, iCallback);
            } else if (PAUSE.equalsIgnoreCase(action)) {
                DownloadFileInfo.pause(params, iCallback);
            } else if (ABORT.equalsIgnoreCase(action)) {
                DownloadFileInfo.abort(params, iCallback);
            } else if (CLEAR.equalsIgnoreCase(action)) {
                DownloadFileInfo.clear(params, iCallback);
            } else if (ENUMERATE.equalsIgnoreCase(action)) {
                DownloadFileInfo.enumerate(params, iCallback);
            } else if (STATECHANGE.equalsIgnoreCase(action)) {
                DownloadFileInfo.stateChanged(params, iCallback);
            }

        } catch (Exception e) {
            // Among the dispatched methods, only startAll lets exceptions out on its own; the
            // error is logged and answered with code "2" and its message.
            LogHelper.err(DownloadFileNative.class, e.getMessage());
            iCallback.run("2", e.getMessage(), "");
        }
    }

    @Override
    public void init(Context context) {

    }
}
