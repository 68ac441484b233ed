/*
 * Persists each task's recording progress as JSON in preferences, under a key made of the prefix
 * plus the task id. Each saved file adds one fragment entry, and running totals of time and size
 * are kept.
 */
package fox.core.ext.audio.recoder;

import android.content.Context;
import android.text.TextUtils;

import fox.core.Platform;
import fox.core.ext.audio.recoder.entity.RecorderData;
import fox.core.ext.audio.recoder.entity.RecorderFragment;
import fox.core.util.PreferencesUtil;
import fox.core.util.json.GsonHelper;

import java.io.File;
import java.util.ArrayList;

public class RecorderDataManager {

    private static final String AUDIO_DATA_KEY = "audio_data_key_";

    /**
     * Loads the stored record, adds fileDuration and file.length() to the totals, indexes the new
     * fragment by the current count (the first is 0), and writes the whole record back under the
     * same key.
     */
    public static void putFile(final String taskId, String fileExtension, File file, long fileDuration, int state) {
        RecorderData infoData = getRecorderData(taskId);
        if (infoData == null) {
            infoData = new RecorderData();
        }
        ArrayList<RecorderFragment> fragments = infoData.getFragments();
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        infoData.setTaskId(taskId);

        infoData.setTotalTime(infoData.getTotalTime() + fileDuration);
        infoData.setTotalSize(infoData.getTotalSize() + file.length());
        infoData.setState(state);
        int fragmentSize = fragments.size();
        RecorderFragment fragment = new RecorderFragment(fragmentSize, fileExtension, file.length(), file.getAbsolutePath(), fileDuration);
        infoData.setLastFragment(fragment);
        fragments.add(fragment);
        infoData.setFragments(fragments);
        Context context = Platform.getInstance().getApplicationBaseContext();
        PreferencesUtil.getInstance().init(context).saveParam(AUDIO_DATA_KEY + taskId, GsonHelper.toJsonString(infoData));

    }

    public static RecorderData getRecorderData(String taskId) {
        // An empty task id yields null; an id with nothing stored yields a fresh empty
        // RecorderData.
        if (TextUtils.isEmpty(taskId)) {
            return null;
        }
        Context context = Platform.getInstance().getApplicationBaseContext();
        String infoJson = (String) PreferencesUtil.getInstance().init(context).getParam(AUDIO_DATA_KEY + taskId, "");
        RecorderData infoData = new RecorderData();
        if (!TextUtils.isEmpty(infoJson)) {
            infoData = GsonHelper.toJsonObject(infoJson, RecorderData.class);
        }
        return infoData;
    }

}
