/*
 * Validates camera options, opens the routed camera activity with those options as intent extras,
 * and turns the captured file paths back into a JSON result. openCamera resolves the activity
 * class through ARouter, starts it for result on the UI thread of the top activity, and hands the
 * outcome to the caller's ResultCallBack. After capture, compressImage can shrink an image to a
 * size limit, and convertResultToJsonObject builds the response through PickHelper.
 */
package fox.core.ext.jsapi.mediahelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.resultfragment.ActivityResult;
import fox.core.resultfragment.ResultCallBack;
import fox.core.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 用于处理拍照
 */
public class CameraHelper {
    /**
     * Same value as CameraParam.CAMERA_BACK.
     */
    public static final String DEFAULT_INDEX = "1";     //后置摄像头

    /**
     * 检查拍照参数
     *
     * @param cameraParam 参数
     * @return true,参数可用，false，不可用
     */
    public static boolean checkParam(CameraParam cameraParam) {
        //检查路径
        if (!TextUtils.isEmpty(cameraParam.filename) && !FileAccessor.getInstance().checkFilePath(cameraParam.filename)) {
            return false;
        }
        //检查文件名
        if (!ParameterCheckUtils.checkFilename(cameraParam.filename)) {
            // checkFilename fails on an empty name and otherwise creates missing directories or
            // the file as a side effect. CameraParam fills an empty filename with TMP_FILE_DIR, so
            // this check normally receives a path.
            return false;
        }
        // The format is upper-cased before lookup, so "png" passes and is kept as written; an
        // empty format passes here.
        if (!TextUtils.isEmpty(cameraParam.format) && !CameraParam.PICFORMATS.contains(cameraParam.format.toUpperCase())) {
            return false;
        }
        // Unlike format and sizeType, an empty index fails: only "1" (back) and "2" (front) pass,
        // and CameraParam substitutes "1" when none is given.
        if (!checkIndex(cameraParam.index)) {
            return false;
        }
        // When set, sizeType must be one of "0", "1" or "2".
        if (!TextUtils.isEmpty(cameraParam.sizeType) && !CameraParam.SUPPORT_SIZE_TYPE.contains(cameraParam.sizeType)) {
            return false;
        }
        return true;
    }

    public static boolean checkIndex(String index) {
        if (CameraParam.CAMERA_BACK.equals(index) || CameraParam.CAMERA_FRONT.equals(index)) {
            return true;
        }
        return false;
    }

    /**
     * 打开相机
     */
    public static void openCamera(CameraParam cameraParam, ResultCallBack callBack) {
        // If there is no top activity, or it is finishing, nothing is started and callBack is
        // never run.
        Activity activity = Platform.getInstance().getTopRecordActivity();
        if (activity != null && !activity.isFinishing()) {
            // The intent is built and launched on the UI thread, so openCamera can be called from
            // any thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //获取intent
                    Intent intent = createCameraIntent(activity, cameraParam);
                    // The camera, crop and pick helpers all use the same
                    // MediaConstant.REQUEST_CODE, and the result is delivered to callBack.
                    ActivityResult.with(activity)
                            .setOnResultCallBack(callBack)
                            .startActivityForResult(intent, MediaConstant.REQUEST_CODE);
                }
            });
        }
    }

    /**
     * create intent that open camera activity.
     *
     * @param context Context implementation
     * @return intent with activity
     */
    private static Intent createCameraIntent(Context context, CameraParam cameraParam) {
        // completion fills the postcard from the ARouter route table, so getDestination returns
        // the activity class that the intent then targets directly.
        Postcard postcard = ARouter.getInstance().build("/obnozo_media/CameraActivity");
        LogisticsCenter.completion(postcard);
        Class c = postcard.getDestination();
        Intent intent = new Intent(context, c);
        intent.putExtra(CameraParam.PARAM_MODE, cameraParam.mode);
        // The index string becomes a boolean, which is true only for "2".
        intent.putExtra(CameraParam.PARAM_FRONT, CameraParam.CAMERA_FRONT.equals(cameraParam.index));
        intent.putExtra(CameraParam.PARAM_QUALITY, cameraParam.quality);
        intent.putExtra(CameraParam.PARAM_SCALE, cameraParam.scale);
        intent.putExtra(CameraParam.PARAM_MAX_WIDTH, cameraParam.maxWidth);
        intent.putExtra(CameraParam.PARAM_MAX_HEIGHT, cameraParam.maxHeight);
        intent.putExtra(CameraParam.PARAM_MIN_WIDTH, cameraParam.minWidth);
        intent.putExtra(CameraParam.PARAM_MIN_HEIGHT, cameraParam.minHeight);
        intent.putExtra(CameraParam.PARAM_FILE_PATH, cameraParam.filename);
        intent.putExtra(CameraParam.PARAM_OPTIMIZE, cameraParam.optimize);
        // A null format, or one not in PICFORMATS (compared upper-cased), falls back to the first
        // entry, "JPG". The fallback is also written back into cameraParam.
        if (cameraParam.format == null || !CameraParam.PICFORMATS.contains(cameraParam.format.toUpperCase())) {
            cameraParam.format = CameraParam.PICFORMATS.get(0);
        }
        intent.putExtra(CameraParam.PARAM_FORMAT, cameraParam.format);
        intent.putExtra(CameraParam.PARAM_VIDEO_MAXIMUM_DURATION, cameraParam.videoMaximumDuration);
        return intent;
    }

    /**
     * 将拍照、录像结果的文件列表转化成Json对象返回
     *
     * @param files 拍照录像结果的文件列表
     * @return json对象
     */
    public static JSONObject convertResultToJsonObject(ArrayList<String> files, String sizeType) {
        JSONObject cameraResult = new JSONObject();
        // Null or empty input yields an empty object with no capturedFile key.
        if (files != null && !files.isEmpty()) {
            try {
                if (files.size() > 1)//多张图片，返回的结果是个array
                {
                    JSONArray arrays = new JSONArray();
                    for (String resultItemFile : files) {
                        // The two-argument overload passes no size limit, so originals are not
                        // recompressed here; sizeType still decides whether thumbnails are made.
                        arrays.put(PickHelper.getPickFileResultJson(resultItemFile, sizeType));
                    }
                    cameraResult.put("capturedFile", arrays);
                } else {//一张图片或视频，返回的是json
                    cameraResult.put("capturedFile", PickHelper.getPickFileResultJson(files.get(0), sizeType));
                }

            } catch (JSONException e) {
                // A JSONException is printed, and whatever was already put is returned.
                e.printStackTrace();
            }
        }
        return cameraResult;
    }
    
    /**
     * 压缩图片
     * @param cameraImagePath 图片路径
     * @param maxSize 大小上限，单位kb，-1表示不压缩
     * @param picFormat 图片格式
     */
    public static void compressImage(String cameraImagePath,int maxSize, String picFormat) {
        if (maxSize == -1)
            return ;
        try {
            File file = new File(cameraImagePath);
            // The length is converted to kilobytes to compare with maxSize: a 700 KB file against
            // 512 is compressed, while a 400 KB one is left as is.
            double bitmapSize = file.length() / 1024.0;
            if (bitmapSize > maxSize)
                BitmapUtil.compressImage(cameraImagePath, BitmapUtil.getCompressFormat(picFormat),maxSize);
        } catch (Exception e) {
            // Failures are printed and not rethrown, so callers get no signal.
            e.printStackTrace();
        }
    }


}
