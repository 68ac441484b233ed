/*
 * Routed native module that lets a script caller drive audio playback tasks by action name: create
 * a player from fragment paths, then start, pause, resume, stop, seek or subscribe to progress.
 * Each call parses the params JSON, requires a non-empty taskId and forwards it to the PlayManager
 * singleton, which keys every task by that id. Results go back through ICallback: "0" for success,
 * "79001" for a missing taskId, "79002" for invalid parameters, "2" for unexpected exceptions, and
 * the code carried by a YUParamsException. The progress subscription keeps the callback and calls
 * it again on each report.
 */
package fox.core.ext.jsapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;

import fox.core.ext.R;
import fox.core.ext.audio.play.PlayManager;
import fox.core.ext.audio.play.entity.PlayerData;
import fox.core.file.FileAccessor;
import fox.core.util.LogHelper;
import fox.core.util.StringResUtil;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/obnozo_media/AudioPlayNative")
public class AudioPlayNative implements INative {
    /**
     * Action names are matched ignoring case. A name that matches none of them gets no callback.
     */
    private static final String CREATE = "create";
    private static final String START = "start";
    private static final String PAUSE = "pause";
    private static final String RESUME = "resume";
    private static final String STOP = "stop";
    private static final String ON_PROGRESS = "onProgress";
    private static final String SEEK_TO = "seekTo";

    /**
     * Nothing to set up. All state lives in PlayManager.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void call(String name, String params, final ICallback callback) {
        try {
            JSONObject jsonObject = JsonHelper.parser(params);
            String taskId = JsonHelper.getString(jsonObject, "taskId", "");

            // The taskId is checked before any action, so every action, including create, fails
            // with 79001 when it is empty or absent.
            if (!checkTaskId(taskId)) {
                callback.run("79001", StringResUtil.getResString(R.string.proxy_param_empty), "");
                return;
            }

            if (CREATE.equalsIgnoreCase(name)) {
                // The params are validated first, so every fragment path passes
                // FileAccessor.checkFilePath before any of them is converted.
                if (checkCreateParam(params)) {
                    // Here "fragments" has already been parsed as a non-empty JSON array of
                    // strings by checkCreateParam.
                    ArrayList<String> jsonObjectStrs = (ArrayList<String>) GsonHelper.toJsonObject(((JSONArray) jsonObject.opt("fragments")).toString(), new TypeToken<ArrayList<String>>() {
                    }.getType());

                    ArrayList<String> paths = new ArrayList<>();
                    for (String path : jsonObjectStrs) {
                        // A leading underscore marks a path relative to app storage, for example
                        // "_doc/a.mp3", which is turned into an absolute path. Any other path is
                        // passed on unchanged.
                        if (path.startsWith("_")) {
                            String absFullPath = FileAccessor.getInstance().convert2AbsFullPath(path);
                            paths.add(absFullPath);
                        } else {
                            paths.add(path);
                        }
                    }

                    PlayManager.getInstance().create(taskId, paths);
                    callback.run("0", StringResUtil.getResString(R.string.status_success), "");
                } else {
                    callback.run("79002", StringResUtil.getResString(R.string.proxy_param_error), "");
                }

            } else if (START.equalsIgnoreCase(name)) {
                // mode defaults to "Phone". Only "Phone" or "Speaker", in any case, is accepted;
                // anything else yields 79002 without starting.
                String mode = JsonHelper.getString(jsonObject, "mode", "Phone");
                if ("Phone".equalsIgnoreCase(mode) || "Speaker".equalsIgnoreCase(mode)) {
                    PlayManager.getInstance().start(taskId, mode);
                    callback.run("0", StringResUtil.getResString(R.string.status_success), "");
                } else {
                    callback.run("79002", StringResUtil.getResString(R.string.proxy_param_error), "");
                }
            } else if (PAUSE.equalsIgnoreCase(name)) {
                PlayManager.getInstance().pause(taskId);
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            } else if (RESUME.equalsIgnoreCase(name)) {
                PlayManager.getInstance().resume(taskId);
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            } else if (STOP.equalsIgnoreCase(name)) {
                PlayManager.getInstance().stop(taskId);
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            } else if (ON_PROGRESS.equalsIgnoreCase(name)) {
                // "duration" is passed to PlayManager with the listener and defaults to 1000 when
                // absent. This call returns no immediate callback; replies come only from the
                // listener.
                long duration = JsonHelper.getLong(jsonObject, "duration", 1000);
                PlayManager.getInstance().onProgress(taskId, duration, new PlayManager.OnProgressListener() {
                    @Override
                    public void onProgress(PlayerData playerData) {
                        // Null snapshots are dropped without a reply.
                        if (playerData == null) {
                            return;
                        }

                        if (callback != null) {
                            //处理完毕传递数据
                            if (playerData.getState() == PlayManager.PlayState.STOP.getState()) {
                                callback.run("0", StringResUtil.getResString(R.string.status_success),
                                        GsonHelper.toJsonString(playerData));
                            } else {
                                callback.run("1", StringResUtil.getResString(R.string.status_success),
                                        GsonHelper.toJsonString(playerData));
                            }

                        }

                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (callback != null) {
                            // PlayManager's own error code and message are passed through
                            // unchanged.
                            callback.run(code, msg, "");
                        }
                    }
                });
            } else if (SEEK_TO.equalsIgnoreCase(name)) {
                // "position" defaults to 0 when absent.
                int position = JsonHelper.getInt(jsonObject,"position", 0);
                PlayManager.getInstance().seekTo(taskId, position);
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            }
        } catch (YUParamsException e) {
            // Parameter errors keep the code and message chosen by the thrower.
            callback.run(e.getErrorCode(), e.getMessage(), "");
        } catch (Exception e) {
            // Any other failure, including a missing "fragments" array, is logged and reported as
            // code "2" with the exception message.
            String msg = e.getMessage();
            LogHelper.err(MediaNative.class, e.getMessage());
            callback.run("2", msg, "");
        }
    }

    /**
     * Both null and empty strings count as missing.
     */
    private boolean checkTaskId(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return false;
        }
        return true;
    }

    /**
     * Returns false for an empty taskId, a null or empty fragment list, or the first path that
     * FileAccessor.checkFilePath rejects. Paths are checked exactly as given, before any
     * underscore conversion.
     */
    private boolean checkCreateParam(String params) throws JSONException {
        //非空判断
        JSONObject jsonObject = JsonHelper.parser(params);
        String taskId = JsonHelper.getString(jsonObject, "taskId", "");
        if (!checkTaskId(taskId)) {
            return false;
        }
        List<String> jsonObjectStrs = (List<String>) GsonHelper.toJsonObject(((JSONArray) jsonObject.opt("fragments")).toString(), new TypeToken<List<String>>() {
        }.getType());

        if (jsonObjectStrs != null && !jsonObjectStrs.isEmpty()) {
            for (int i = 0; i < jsonObjectStrs.size(); i++) {
                if (!FileAccessor.getInstance().checkFilePath(jsonObjectStrs.get(i))) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }


}
