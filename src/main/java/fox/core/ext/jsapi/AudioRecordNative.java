/*
 * Routed native module that controls audio recording tasks by action name: create a recorder, then
 * start, pause, resume, stop, subscribe to recording events, or read a task's recorded data. Every
 * call parses the params JSON, rejects an empty taskId with "79001" and forwards the work to the
 * RecorderManager singleton, keyed by taskId. create checks the parameters with checkCreateParam,
 * requests RECORD_AUDIO, and builds a RecordConfig with getRecordConfig only once permission is
 * granted. Its reply therefore arrives later from the permission callback, with "52005" if
 * permission is declined. The recording listener replies "1" for each event and "0" when the state
 * reaches STOP.
 */
package fox.core.ext.jsapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;

import fox.core.cons.GlobalCode;
import fox.core.ext.R;
import fox.core.ext.audio.recoder.BaseRecord;
import fox.core.ext.audio.recoder.RecordConfig;
import fox.core.ext.audio.recoder.RecorderDataManager;
import fox.core.ext.audio.recoder.RecorderManager;
import fox.core.ext.audio.recoder.entity.RecorderData;
import fox.core.ext.jsapi.mediahelper.ParameterCheckUtils;
import fox.core.file.FileAccessor;
import fox.core.util.LogHelper;
import fox.core.util.StringResUtil;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/obnozo_media/AudioRecordNative")
public class AudioRecordNative implements INative {
    /**
     * Action names are compared ignoring case. An unknown name gets no callback.
     */
    private static final String CREATE = "create";
    private static final String START = "start";
    private static final String PAUSE = "pause";
    private static final String RESUME = "resume";
    private static final String STOP = "stop";
    private static final String ON_RECORDLISTENER = "onRecordListener";
    private static final String GET_AUDIOINFO = "getAudioInfo";

    /**
     * No setup needed. Recorder state is held by RecorderManager and RecorderDataManager.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void call(String action, String paramString, final ICallback callback) {
        try {

            JSONObject jsonObject = JsonHelper.parser(paramString);
            String taskId = JsonHelper.getString(jsonObject, "taskId", "");

            if (!checkTaskId(taskId)) {
                callback.run("79001", StringResUtil.getResString(R.string.proxy_param_empty), "");
                return;
            }

            if (CREATE.equalsIgnoreCase(action)) {
                // Invalid parameters are rejected with 79002 before permission is asked, so no
                // dialog appears for a bad request.
                if (checkCreateParam(paramString)) {

                    PermissionCallback permissionCallback = new PermissionCallback() {

                        @Override
                        public void onPermissionGranted(String[] permission) {
                            // This runs after call() has returned, outside the outer try, so its
                            // own exceptions must be caught here to reach the callback.
                            try {
                                // The params are parsed again from the captured string to build
                                // the recorder configuration.
                                RecorderManager.getInstance().create(taskId, getRecordConfig(paramString));
                                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
                            } catch (YUParamsException e) {
                                callback.run(e.getErrorCode(), e.getMessage(), "");
                            } catch (JSONException e) {
                                callback.run("2", e.getMessage(), "");
                            }
                        }

                        @Override
                        public void onPermissionDeclined(String[] permission) {
                            callback.run("52005", GlobalCode.Permission.getMsgByCode("52005"), "");
                        }
                    };

                    // No reply is sent at this point. The callback fires from onPermissionGranted
                    // or onPermissionDeclined.
                    PermissionHelper.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, StringResUtil.getResString(R.string.audio), permissionCallback);
                } else {
                    callback.run("79002", StringResUtil.getResString(R.string.proxy_param_error), "");
                }

            } else if (START.equalsIgnoreCase(action)) {
                // start, pause, resume and stop reply "0" as soon as RecorderManager returns.
                // Errors they throw go to the catch blocks below.
                RecorderManager.getInstance().start(taskId);
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            } else if (PAUSE.equalsIgnoreCase(action)) {
                RecorderManager.getInstance().pause(taskId);
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            } else if (RESUME.equalsIgnoreCase(action)) {
                RecorderManager.getInstance().resume(taskId);
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            } else if (STOP.equalsIgnoreCase(action)) {
                RecorderManager.getInstance().stop(taskId);
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            } else if (ON_RECORDLISTENER.equalsIgnoreCase(action)) {
                RecorderManager.getInstance().onRecordListener(taskId, new RecorderManager.onRecordListener() {

                    @Override
                    public void onRecordData(RecorderData recorderData) {
                        // Null event data is dropped without a reply.
                        if (recorderData == null) {
                            return;
                        }

                        if (callback != null) {
                            //处理完毕传递数据
                            if (recorderData.getState() == BaseRecord.RecordState.STOP.getState()) {
                                callback.run("0", StringResUtil.getResString(R.string.status_success),
                                        GsonHelper.toJsonString(recorderData));
                            } else {
                                callback.run("1", StringResUtil.getResString(R.string.status_success),
                                        GsonHelper.toJsonString(recorderData));
                            }

                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (callback != null) {
                            callback.run(code, msg, "");
                        }
                    }
                });
            } else if (GET_AUDIOINFO.equalsIgnoreCase(action)) {
                // The stored data for this taskId is serialized with Gson and returned as-is with
                // code "0".
                RecorderData recorderData = RecorderDataManager.getRecorderData(taskId);
                callback.run("0", StringResUtil.getResString(R.string.status_success),
                        GsonHelper.toJsonString(recorderData));
            }

        } catch (YUParamsException e) {
            // Parameter errors keep the thrower's code. Other exceptions are logged and reported
            // as "2" with their message.
            callback.run(e.getErrorCode(), e.getMessage(), "");
        } catch (Exception e) {
            String msg = e.getMessage();
            LogHelper.err(MediaNative.class, e.getMessage());
            callback.run("2", msg, "");
        }
    }

    /**
     * Validates create parameters, with defaults filled in for absent keys, and returns false at
     * the first failure so the caller replies 79002.
     */
    private boolean checkCreateParam(String paramString) throws JSONException {
        //非空判断
        JSONObject jsonObject = JsonHelper.parser(paramString);

        String taskId = JsonHelper.getString(jsonObject, "taskId", "");
        if (!checkTaskId(taskId)) {
            return false;
        }

        // saveDir defaults to "_doc/audio/". It is checked by FileAccessor before the underscore
        // form is made absolute.
        String dir = JsonHelper.getString(jsonObject, "saveDir", "_doc/audio/");
        if (!FileAccessor.getInstance().checkFilePath(dir)) {
            return false;
        }

        // For example, "_doc/rec" becomes an absolute path and then gets a trailing "/" appended,
        // and checkFilename is run on that final form.
        if (dir.startsWith("_")) {
            dir = FileAccessor.getInstance().convert2AbsFullPath(dir);
        }

        if (!dir.endsWith("/")) {
            dir = dir + "/";
        }

        if (!ParameterCheckUtils.checkFilename(dir)) {
            return false;
        }

        // limitDuration defaults to 0. Only negative values are rejected.
        long limitDuration = JsonHelper.getLong(jsonObject, "limitDuration", 0);
        if (limitDuration < 0) {
            return false;
        }

        // This 10000 default applies only to the check. The value stored in the config comes from
        // getRecordConfig, whose default is 600000.
        long fragmentDuration = JsonHelper.getLong(jsonObject, "fragmentDuration", 10000);
        if (fragmentDuration < 0) {
            return false;
        }

        // Only 8000, 16000 and 44100 Hz are allowed, and the bit-rate range below depends on which
        // one is used.
        int sampleRate = JsonHelper.getInt(jsonObject, "sampleRate", 44100);
        if (sampleRate != 8000 && sampleRate != 16000 && sampleRate != 44100) {
            return false;
        }

        // One or two channels only.
        int numberOfChannels = JsonHelper.getInt(jsonObject, "numberOfChannels", 2);
        if (numberOfChannels != 1 && numberOfChannels != 2) {
            return false;
        }

        // The allowed bit-rate range depends on the sample rate: 16000–48000 for 8000 Hz,
        // 24000–96000 for 16000 Hz, and 64000–320000 for 44100 Hz. The default 64000 passes only
        // at 16000 and 44100, so a caller asking for 8000 Hz must also pass a bit rate.
        int encodeBitRate = JsonHelper.getInt(jsonObject, "encodeBitRate", 64000);
        if (sampleRate == 8000) {
            if (encodeBitRate < 16000 || encodeBitRate > 48000) {
                return false;
            }
        } else if (sampleRate == 16000) {
            if (encodeBitRate < 24000 || encodeBitRate > 96000) {
                return false;
            }
        } else if (sampleRate == 44100) {
            if (encodeBitRate < 64000 || encodeBitRate > 320000) {
                return false;
            }
        }

        // An empty format is accepted. Any other value must be exactly "wav", case-sensitive.
        String format = JsonHelper.getString(jsonObject, "format", "wav");
        if (!TextUtils.isEmpty(format)) {
            if (!format.equals("wav")) {
                return false;
            }
        }

        return true;
    }

    private boolean checkTaskId(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the recorder settings from the same params without validating them again, so it
     * relies on checkCreateParam having passed first.
     */
    private RecordConfig getRecordConfig(String paramString) throws JSONException {
        JSONObject jsonObject = JsonHelper.parser(paramString);

        // The taskId read here is not used.
        JsonHelper.getString(jsonObject, "taskId", "");
        String dir = JsonHelper.getString(jsonObject, "saveDir", "_doc/audio/");
        // The saveDir is normalised the same way as in checkCreateParam, so the directory that was
        // checked is the directory that gets stored.
        if (dir.startsWith("_")) {
            dir = FileAccessor.getInstance().convert2AbsFullPath(dir);
        }
        if (!dir.endsWith("/")) {
            dir = dir + "/";
        }

        long limitDuration = JsonHelper.getLong(jsonObject, "limitDuration", 0);
        long fragmentDuration = JsonHelper.getLong(jsonObject, "fragmentDuration", 600000);
        int sampleRate = JsonHelper.getInt(jsonObject, "sampleRate", 44100);
        int numberOfChannels = JsonHelper.getInt(jsonObject, "numberOfChannels", 2);
        int encodeBitRate = JsonHelper.getInt(jsonObject, "encodeBitRate", 64000);
        String format = JsonHelper.getString(jsonObject, "format", "wav");


        RecordConfig config = new RecordConfig();
        config.setSaveDir(dir);
        config.setLimitDuration(limitDuration);
        config.setFragmentDuration(fragmentDuration);
        config.setSampleRate(sampleRate);
        config.setNumberOfChannels(numberOfChannels);
        config.setEncodeBitRate(encodeBitRate);
        // The format is set only for "wav". For any other value the setter is not called, and
        // RecordConfig keeps whatever format it already holds.
        if ("wav".equals(format)) {
            config.setFormat(RecordConfig.RecordFormat.WAV);
        }

        return config;
    }
}
