/*
 * Turns JSON-string requests from the script bridge into YUDownloader calls and reports each
 * outcome through ICallback.run(code, message, data). Each public method parses proxyParams, reads
 * the key it needs and calls the matching YUDownloader operation. A success is answered with "0"
 * and that operation's result. A JSON failure maps to the missing-parameter code, a
 * DownloadException goes through handleDownloadException, and other exceptions answer "2" with the
 * exception message. createDownload answers with the new task's identify, the key that start,
 * resume, pause, abort and stateChanged read from their own params.
 */
package com.obnozo.downloader.jsapi;

import android.text.TextUtils;

import com.obnozo.downloader.DownloadException;
import com.obnozo.downloader.OnStateChangeListener;
import com.obnozo.downloader.R;
import com.obnozo.downloader.YUDownloader;
import com.obnozo.framework.callback.ICallback;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.file.FileAccessor;
import fox.core.util.StringResUtil;
import fox.core.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFileInfo {

    public static void createDownload(String proxyParams, ICallback iCallback) {
        try {
            JSONObject json = new JSONObject(proxyParams);
            String url = JsonHelper.getString(json, "url", "");
            if (TextUtils.isEmpty(url)) {
                iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("url"), "");
                return;
            }
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_PARAM_ERROR, StringResUtil.getResString(R.string.proxy_param_error), "");
                return;
            }
            // options is optional; filename is checked with checkFilePath only when present and
            // non-empty, and a failing path stops the request before any task is created.
            JSONObject options = json.optJSONObject("options");
            if (options != null) {
                String fileName = JsonHelper.getString(options, "filename", "");
                if (!TextUtils.isEmpty(fileName) && !FileAccessor.getInstance().checkFilePath(fileName)) {
                    iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_PARAM_ERROR, StringResUtil.getResString(R.string.proxy_param_error), "");
                    return;
                }
            }

            String identify = YUDownloader.createDownload(proxyParams);
            iCallback.run("0", "CreateDownload Success", identify);
        } catch (JSONException e) {
            // A proxyParams string that is not valid JSON is reported with the same missing-url
            // code and message as an empty url.
            iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("url"), "");
        } catch (Exception e) {
            iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_PARAM_ERROR, StringResUtil.getResString(R.string.proxy_param_error), "");
        }
    }


    /**
     * json.getString throws JSONException when "identify" is absent, which becomes the
     * missing-parameter reply; on success the boolean from YUDownloader.start is the data.
     */
    public static void start(String proxyParams, ICallback iCallback) {
        try {
            JSONObject json = new JSONObject(proxyParams);
            String identify = json.getString("identify");
            boolean state = YUDownloader.start(identify);
            iCallback.run("0", "start success", state);
        } catch (DownloadException downloadException) {
            handleDownloadException(iCallback, downloadException);
        } catch (JSONException e) {
            iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        } catch (Exception e) {
            iCallback.run("2", e.getMessage(), "");
        }
    }

    /**
     * Ignores proxyParams and catches nothing, so an exception from YUDownloader.startAll reaches
     * the catch in DownloadFileNative.call, which answers "2".
     */
    public static void startAll(String proxyParams, ICallback iCallback) {
        boolean state = YUDownloader.startAll();
        iCallback.run("0", "startAll success", state);
    }

    /**
     * Same shape as start: identify is required, and DownloadException codes are translated by
     * handleDownloadException.
     */
    public static void resume(String proxyParams, ICallback iCallback) {
        try {
            JSONObject json = new JSONObject(proxyParams);
            String identify = json.getString("identify");
            boolean state = YUDownloader.resume(identify);
            iCallback.run("0", "resume success", state);
        } catch (DownloadException downloadException) {
            handleDownloadException(iCallback, downloadException);
        } catch (JSONException e) {
            iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        } catch (Exception e) {
            iCallback.run("2", e.getMessage(), "");
        }
    }


    /**
     * Same shape as start, calling YUDownloader.pause with the identify and returning its boolean.
     */
    public static void pause(String proxyParams, ICallback iCallback) {
        try {
            JSONObject json = new JSONObject(proxyParams);
            String identify = json.getString("identify");
            boolean state = YUDownloader.pause(identify);
            iCallback.run("0", "pause success", state);
        } catch (DownloadException downloadException) {
            handleDownloadException(iCallback, downloadException);
        } catch (JSONException e) {
            iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        } catch (Exception e) {
            iCallback.run("2", e.getMessage(), "");
        }
    }


    /**
     * Reads a numeric "state" filter with getInt and passes it to YUDownloader.clear; no
     * DownloadException branch, so any failure other than JSON answers "2".
     */
    public static void clear(String proxyParams, ICallback iCallback) {
        try {
            JSONObject json = new JSONObject(proxyParams);
            int state = json.getInt("state");
            boolean b = YUDownloader.clear(state);
            iCallback.run("0", "clear success", b);
        } catch (JSONException e) {
            iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        } catch (Exception e) {
            iCallback.run("2", e.getMessage(), "");
        }
    }

    /**
     * Same shape as start, calling YUDownloader.abort with the identify and returning its boolean.
     */
    public static void abort(String proxyParams, ICallback iCallback) {
        try {
            JSONObject json = new JSONObject(proxyParams);
            String identify = json.getString("identify");
            boolean state = YUDownloader.abort(identify);
            iCallback.run("0", "abort success", state);
        } catch (DownloadException downloadException) {
            handleDownloadException(iCallback, downloadException);
        } catch (JSONException e) {
            iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        } catch (Exception e) {
            iCallback.run("2", e.getMessage(), "");
        }
    }

    public static void enumerate(String proxyParams, ICallback iCallback) {
        try {
            JSONObject json = new JSONObject(proxyParams);
            // "state" is read as a string and parsed, so {"state":"2"} gives 2; a non-numeric
            // value such as "abc" throws NumberFormatException and is answered by the generic
            // branch with "2", not the missing-parameter code.
            int reqState = Integer.parseInt(json.getString("state"));
            String respData = YUDownloader.enumerate(reqState);
            iCallback.run("0", StringResUtil.getResString(R.string.status_success), respData);
        } catch (JSONException e) {
            iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("state"), "");
        } catch (Exception e) {
            iCallback.run("2", e.getMessage(), "");
        }
    }


    /**
     * Registers a listener for one task and sends no reply of its own on the normal path;
     * afterwards the same callback can fire repeatedly: "1" with each new state, "0" with content
     * on success, and the exception code with the error message on failure.
     */
    public static void stateChanged(String proxyParams, ICallback iCallback) {
        try {
            JSONObject json = new JSONObject(proxyParams);
            String identify = json.getString("identify");
            YUDownloader.stateChanged(identify,
                    new OnStateChangeListener() {
                        @Override
                        public void onStateChange(String state) {
                            iCallback.run("1", "stateChanged", state);
                        }

                        @Override
                        public void onSuccess(String content) {
                            iCallback.run("0", "onSuccess", content);
                        }

                        @Override
                        public void onError(String errorMsg, String content) {
                            iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_EXCEPTION, errorMsg, content);
                        }
                    });
        } catch (DownloadException downloadException) {
            handleDownloadException(iCallback, downloadException);
        } catch (JSONException e) {
            iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        } catch (Exception e) {
            iCallback.run("2", e.getMessage(), "");
        }
    }

    /**
     * Translates DownloadException codes into reply codes with localized messages: 1 gives
     * DOWNLOAD_FILE_NOTSTART_DISABLE_DOWNLOAD, 3 gives DOWNLOAD_FILE_NODOWNING_DISABLE_PAUSE, 2
     * gives DOWNLOAD_FILE_NOPAUSE_DISABLE_RESUME and -1 gives DOWNLOAD_FILE_NOEXIST. Nothing is
     * sent when the callback or the exception is null.
     */
    private static void handleDownloadException(ICallback iCallback, DownloadException downloadException) {
        if (iCallback != null && downloadException != null) {
            if (downloadException.getExceptionCode() == 1) {
                iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_NOTSTART_DISABLE_DOWNLOAD, Platform.getInstance().getResources().getString(R.string.proxy_downloadfile_task_disablestart), "");
            } else if (downloadException.getExceptionCode() == 3) {
                iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_NODOWNING_DISABLE_PAUSE, Platform.getInstance().getResources().getString(R.string.proxy_downloadfile_task_disablepause), "");
            } else if (downloadException.getExceptionCode() == 2) {
                iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_NOPAUSE_DISABLE_RESUME, Platform.getInstance().getResources().getString(R.string.proxy_downloadfile_task_disableresume), "");
            } else if (downloadException.getExceptionCode() == -1) {
                iCallback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_NOEXIST, Platform.getInstance().getResources().getString(R.string.proxy_downloadfile_task_notexist), "");
            }


        }

    }

    /**
     * Returns the proxy_param_empty string from the platform resources.
     */
    private static String emptyParamTip(String key) {
        return Platform.getInstance().getResources().getString(R.string.proxy_param_empty);
    }
}
