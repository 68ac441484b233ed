/*
 * Hooks Java crash capture into app start and uploads stored crash reports to a log collector.
 * onCreate turns off the native and ANR handlers and the extra dumps, then registers an idle
 * handler. Once the main queue is idle, that handler starts an upload sweep on the YuExecutors
 * pool. Each tombstone is read, its crash time parsed, its text packed by getBodyString into a
 * caret-separated body, and posted by sendCrashLog on a further pool task. The file is deleted
 * only in the success callback, so reports that fail stay on disk. applicationContext must be set
 * by onCreate before getBodyString runs.
 */
package fox.crash.java.application;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.facade.template.IApplicationLike;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;

import fox.core.Platform;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.DeviceInfo;
import fox.core.util.LogHelper;
import fox.core.util.SystemInfoUtil;
import fox.core.util.TelephonyUtil;
import fox.crash.java.TombstoneManager;
import fox.crash.java.TombstoneParser;
import fox.crash.java.XCrash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class YuCrashApplication implements IApplicationLike {
    private final static String TAG = "YuCrashApplication";
    private final static String CRASH_URL_SUFFIX = "log/log-collector/t0002";
    /**
     * Set in onCreate and read by getBodyString for device and app details; it stays null until
     * onCreate has run.
     */
    private static Context applicationContext;

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void onCreate(Application application) {
        applicationContext = application;
        XCrash.InitParameters params = new XCrash.InitParameters();
        params.disableNativeCrashHandler();
        params.disableAnrCrashHandler();
        params.setJavaDumpAllThreads(false);
        params.setJavaDumpFds(false);
        params.setJavaDumpNetworkInfo(false);
        params.setJavaDumpMemoryInfo(false);
        XCrash.init(application, params);
        // Returning false removes the idle handler after its first call, so the sweep runs once
        // per start, after startup messages have drained from the main queue.
        Looper.myQueue().addIdleHandler(() -> {
            YuExecutors.getInstance().execute(() -> uploadExceptionToServerAll(), TAG);
            return false;
        });

    }

    /**
     * A null or empty result from getJavaTombstones skips the loop; otherwise each file is sent as
     * its own request.
     */
    private static void uploadExceptionToServerAll() {
        File[] fs = TombstoneManager.getJavaTombstones();
        if (fs != null && fs.length > 0) {
            for (File f : fs) {
                uploadExceptionToServer(f);
            }

        }
    }

    /**
     * 上传异常信息到服务
     *
     */
    private static void uploadExceptionToServer(final File f) {

        // readFile gives null when the file can't be opened or read, so such a file is neither
        // sent nor deleted.
        String content = readFile(f);
        if (content == null) {
            return;
        }
        String time;
        try {
            // A "Crash time" value in the form yyyy-MM-dd'T'HH:mm:ss.SSS becomes epoch
            // milliseconds as text. A missing field or another format throws, and the catch uses
            // the current time instead.
            String crashTime = (String) TombstoneParser.parse(f).get("Crash time");
            time = String.valueOf(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(crashTime).getTime());
        } catch (Exception e) {
            time = String.valueOf(System.currentTimeMillis());
        }
        sendCrashLog(getBodyString(time, content), new OnListenerSendEvent() {
            @Override
            public void onSuccess() {
                LogHelper.info(YuCrashApplication.class, " sendCrashLog success ");
                // uploaded, delete the file; a failed one stays for the next start
                TombstoneManager.deleteTombstone(f);
            }

            @Override
            public void onFail() {
                LogHelper.info(YuCrashApplication.class, " sendCrashLog faild ");
            }
        });
    }

    /**
     * The request runs on a pool task, so the caller never blocks. The URL comes from the
     * "statics" preference, with a default, and the body is sent as the raw parameter with timeout
     * 5 and encryption flag "0". A thrown exception and onError both end in onFail, and nothing
     * retries in this run.
     */
    private static void sendCrashLog(final String content, final OnListenerSendEvent listenerSendEvent) {
        YuExecutors.getInstance().execute(() -> {
            String method = "POST";
            String url = ConfigPreference.getInstance().getString(
                    "statics", "http://203.0.113.10:18080/yump-mgw/");
            HashMap<String, String> header = new HashMap<String, String>();
            HttpInputData httpInputData = new HttpInputData();
            httpInputData.setUrl(url);
            httpInputData.setHeader(header);
            httpInputData.setParameter(content);
            httpInputData.setTimeout(5);
            httpInputData.setIsEncrypt("0");
            httpInputData.setMethod(method);
            try {
                ModuleRouterManager.httpForHttpInputData(httpInputData, new IHttpClientCallback() {

                    @Override
                    public void onSuccess(HttpResultData paramHttpResultData) {
                        if (listenerSendEvent != null) listenerSendEvent.onSuccess();
                    }

                    @Override
                    public void onProgress() {

                    }

                    @Override
                    public void onError(HttpResultData paramHttpResultData) {
                        if (listenerSendEvent != null) {
                            LogHelper.err(getClass(), paramHttpResultData.getHeader().toString() + "=====");
                            listenerSendEvent.onFail();
                        }
                    }
                });
            } catch (Exception e) {
                if (listenerSendEvent != null) listenerSendEvent.onFail();
            }
        }, TAG);

    }

    /**
     * Newlines, carets and tabs in the content are first swapped for marker strings, so every
     * caret left marks a field boundary. For example, "a^b\n" becomes "a#####b@@@@@". The fields
     * then follow in a fixed order: the literal 10, static version, app id, model, OS, OS version,
     * device type, app version, the literal 0, device id, three empty fields, content and
     * operator.
     */
    public static String getBodyString(String time, String content) {
        content = content.replaceAll("\\n", "@@@@@");
        content = content.replaceAll("\\^", "#####");
        content = content.replaceAll("\\t", "&&&&&");
        StringBuffer stringBuffer = new StringBuffer();
        try {
            stringBuffer = stringBuffer.append(10);
            stringBuffer = stringBuffer.append("^");
            // With a null default, a missing "static_version" makes StringBuffer.append write the
            // text "null".
            stringBuffer = stringBuffer.append(ConfigPreference.getInstance().getString("static_version", null));
            stringBuffer = stringBuffer.append("^");
            stringBuffer = stringBuffer.append(ConfigPreference.getInstance().getString("appId_ebank", ""));
            stringBuffer = stringBuffer.append("^");
            stringBuffer = stringBuffer.append(type());
            stringBuffer = stringBuffer.append("^");
            stringBuffer = stringBuffer.append(SystemInfoUtil.os());
            stringBuffer = stringBuffer.append("^");
            stringBuffer = stringBuffer.append(SystemInfoUtil.sysVersion());
            stringBuffer = stringBuffer.append("^");
            stringBuffer = stringBuffer.append(DeviceInfo.getCurrentType(applicationContext));
            stringBuffer = stringBuffer.append("^");
            stringBuffer = stringBuffer.append(String.valueOf(AppUtils.getVersionName(applicationContext)));
            stringBuffer = stringBuffer.append("^");
            stringBuffer = stringBuffer.append(0);
            stringBuffer = stringBuffer.append("^");
            stringBuffer = stringBuffer.append(DeviceIdGenerator.readDeviceId(applicationContext));
            stringBuffer = stringBuffer.append("^");
            // These three separators, together with the one above, leave three empty fields
            // between the device id and the content.
            stringBuffer = stringBuffer.append("^");
            stringBuffer = stringBuffer.append("^");
            stringBuffer = stringBuffer.append("^");
            stringBuffer = stringBuffer.append(content);
            stringBuffer = stringBuffer.append("^");
            stringBuffer = stringBuffer.append(TelephonyUtil.getOperator(applicationContext));
        } catch (Exception e) {
        }
        return stringBuffer.toString();
    }

    /**
     * Rebuilds the text line by line, adding "\n" after each line, so a last line without a
     * newline gains one. It returns null for a null file or any read error. The reader is closed
     * in finally on every path.
     */
    private static String readFile(File filePath) {

        BufferedReader reader = null;
        if (null != filePath) {
            try {
                reader = new BufferedReader(new FileReader(filePath));
                String tempString = null;
                StringBuffer stringBuffer = new StringBuffer();

                while ((tempString = reader.readLine()) != null) {
                    stringBuffer.append(tempString + "\n");
                }
                return stringBuffer.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return null;

    }

    /**
     * The device model; getBodyString puts it in the fourth field.
     */
    public static String type() {
        return Build.MODEL;
    }

}
