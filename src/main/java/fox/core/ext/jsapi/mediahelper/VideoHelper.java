package fox.core.ext.jsapi.mediahelper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.resultfragment.ActivityResult;
import fox.core.resultfragment.ResultCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video capture through the camera screen: the same checks and extras as a photo, in a video
 * format and with a duration limit.
 */
public class VideoHelper {

    public static boolean checkParam(CameraParam cameraParam) {
        if (!TextUtils.isEmpty(cameraParam.filename) && !FileAccessor.getInstance().checkFilePath(cameraParam.filename)) {
            return false;
        }
        if (!ParameterCheckUtils.checkFilename(cameraParam.filename)) {
            return false;
        }
        if (TextUtils.isEmpty(cameraParam.format) || !CameraParam.VIDEOFORMATS.contains(cameraParam.format.toLowerCase())) {
            return false;
        }
        if (!CameraHelper.checkIndex(cameraParam.index)) {
            return false;
        }
        return cameraParam.videoMaximumDuration > 0;
    }

    public static void openVideo(CameraParam cameraParam, ResultCallBack callBack) {
        Activity activity = Platform.getInstance().getTopRecordActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> ActivityResult.with(activity)
                    .setOnResultCallBack(callBack)
                    .startActivityForResult(createVideoIntent(activity, cameraParam), MediaConstant.REQUEST_CODE));
        }
    }

    private static Intent createVideoIntent(Activity activity, CameraParam cameraParam) {
        Postcard postcard = ARouter.getInstance().build("/obnozo_media/CameraActivity");
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(activity, postcard.getDestination());
        intent.putExtra(CameraParam.PARAM_MODE, cameraParam.mode);
        intent.putExtra(CameraParam.PARAM_FRONT, CameraParam.CAMERA_FRONT.equals(cameraParam.index));
        intent.putExtra(CameraParam.PARAM_FILE_PATH, cameraParam.filename);
        intent.putExtra(CameraParam.PARAM_FORMAT, cameraParam.format.toLowerCase());
        intent.putExtra(CameraParam.PARAM_VIDEO_MAXIMUM_DURATION, cameraParam.videoMaximumDuration);
        return intent;
    }

    /**
     * {"capturedFile": size, path, name, width, height and duration of the recording}.
     */
    public static JSONObject convertResultToJsonObject(String path) {
        JSONObject result = new JSONObject();
        if (!TextUtils.isEmpty(path)) {
            try {
                result.put("capturedFile", PickHelper.getPickFileResultJson(path, CameraParam.TYPE_ORIGIN));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
