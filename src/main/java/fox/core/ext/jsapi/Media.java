/*
 * Exposes media features to JavaScript callers: photo and video capture, picking and copying
 * images, full-screen preview, saving to the system gallery, camera lookup, Base64 encoding and
 * cropping. Each outcome is reported through ICallback as a code string, a message and a payload
 * that is a JSON object or an empty string. Most entry points parse a JSON params string, check it
 * with a helper's checkParam or checkIndex, and request runtime permissions through
 * PermissionHelper. Only onPermissionGranted starts the native helper, whose ResultCallBack turns
 * Activity result codes into callback codes. The instance Mutex is shared by captureImage and
 * startVideoCapture, while saving decodes the image with Glide on a YuExecutors worker and writes
 * it through MediaStore on Android Q and later, or as a plain file below Q.
 */
package fox.core.ext.jsapi;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.obnozo.framework.callback.ICallback;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.ext.R;
import fox.core.ext.jsapi.mediahelper.CameraHelper;
import fox.core.ext.jsapi.mediahelper.CameraParam;
import fox.core.ext.jsapi.mediahelper.CropImageHelper;
import fox.core.ext.jsapi.mediahelper.PickHelper;
import fox.core.ext.jsapi.mediahelper.PreviewImageHelper;
import fox.core.ext.jsapi.mediahelper.VideoHelper;
import fox.core.file.FileAccessor;
import fox.core.resultfragment.ResultCallBack;
import fox.core.threadpool.YuExecutors;
import fox.core.util.BitmapUtil;
import fox.core.util.LogHelper;
import fox.core.util.Mutex;
import fox.core.util.StringResUtil;
import fox.core.util.json.JsonHelper;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import notchtools.geek.com.notchtools.helper.DeviceBrandTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods share the mutex field, and the static methods keep no state between calls, so
 * save, getCamera, imageBase64 and cropImage can be called without a Media instance.
 */
public class Media {
    /**
     * Only a pickType of exactly "1" turns multi-select off; any other value, including the
     * default "multiple" used when the key is absent, keeps multi-select on.
     */
    private static final String SINGLE_CHOICE = "1";
    private static final String TAG = "Media";
    /**
     * Guards the camera and video screens. It is taken only after permission is granted and is
     * released in both onActivityResult and onError of the helper's ResultCallBack.
     */
    private Mutex mutex = new Mutex();

    /**
     * 拍照
     */
    public void captureImage(final String params, final ICallback callback) throws JSONException {
        // The second constructor argument is 1 here and 2 in startVideoCapture, so the same
        // CameraParam type serves both capture modes.
        final CameraParam cameraParam = new CameraParam(JsonHelper.parser(params), 1);
        // Validation runs before any permission prompt, so bad params fail at once with 53002 and
        // the user is never asked for the camera.
        if(!CameraHelper.checkParam(cameraParam)){
            callback.run("53002", StringResUtil.getResString(R.string.proxy_param_error), "");
            return;
        }

        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                // When the mutex is already held, the call is logged and returns without running
                // the callback, so the JavaScript side gets no answer for the duplicate request.
                if(!mutex.obtain()){
                    LogHelper.info(Media.class, StringResUtil.getResString(R.string.proxy_camera_repeat_call));
                    return;
                }
                LogHelper.info(Media.class, StringResUtil.getResString(R.string.proxy_camera_start_call));
                CameraHelper.openCamera(cameraParam, new ResultCallBack() {
                    @Override
                    public void onActivityResult(String className, int requestCode, int resultCode, Intent data) {
                        // Releasing before any callback.run means the lock is free by the time the
                        // caller hears the result and can start another capture.
                        mutex.release();
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.run(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                        } else if (resultCode == Activity.RESULT_OK) {
                            // The camera screen returns its files as a string list under
                            // "deviceResult".
                            ArrayList<String> resultPaths = data.getStringArrayListExtra("deviceResult");
                            if (resultPaths != null && resultPaths.size() > 0) {
                                // Compression runs on the result thread once per path, using the
                                // request's maxSize and format, and it finishes before
                                // convertResultToJsonObject builds the payload with sizeType.
                                for(int i=0; i<resultPaths.size(); i++){
                                    CameraHelper.compressImage(resultPaths.get(i), cameraParam.getMaxSize(), cameraParam.getFormat());
                                }
                                callback.run("0", StringResUtil.getResString(R.string.status_success), CameraHelper.convertResultToJsonObject(resultPaths, cameraParam.getSizeType()));
                            } else {
                                // RESULT_OK with no paths is still reported as success with an
                                // empty payload, whereas pick reports the same situation as a
                                // cancel.
                                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
                            }
                        } else {
                            // Any result code other than canceled or OK is reported as capture
                            // failure 53001.
                            callback.run("53001", StringResUtil.getResString(R.string.proxy_camera_capture_fail), "");
                        }
                    }

                    @Override
                    public void onError(String errorClass, String errorMessage) {
                        // The lock is also released on helper errors, which keeps a failed launch
                        // from blocking later captures.
                        mutex.release();
                        callback.run("2", errorMessage, "");
                    }

                });
            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                callback.run("52001", StringResUtil.getResString(R.string.proxy_camera_no_permission), "");
            }
        };
        // Only the camera permission is requested, with a single label used in the permission
        // prompt.
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA}, StringResUtil.getResString(R.string.camera), permissionCallback);
    }

    /**
     * 拍摄视频
     */
    public void startVideoCapture(final String params, final ICallback callback) throws JSONException {
        // The mode argument 2 marks a video request, which VideoHelper.checkParam validates
        // instead of CameraHelper.
        final CameraParam cameraParam = new CameraParam(JsonHelper.parser(params), 2);
        if(!VideoHelper.checkParam(cameraParam)){
            callback.run("53002", StringResUtil.getResString(R.string.proxy_param_error), "");
            return;
        }
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                // This uses the same mutex as captureImage, so a photo capture and a video capture
                // cannot run at the same time.
                if(!mutex.obtain()){
                    LogHelper.info(Media.class, StringResUtil.getResString(R.string.proxy_camera_repeat_call));
                    return;
                }
                LogHelper.info(Media.class, StringResUtil.getResString(R.string.proxy_camera_start_call));
                VideoHelper.openVideo(cameraParam, new ResultCallBack() {
                    @Override
                    public void onActivityResult(String className, int requestCode, int resultCode, Intent data) {
                        mutex.release();
                        if (resultCode == Activity.RESULT_CANCELED){
                            callback.run(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                        } else if (resultCode == Activity.RESULT_OK){
                            // The video screen returns one path string under "deviceResult", not a
                            // list as the photo screen does.
                            String resultPath = data.getStringExtra("deviceResult");
                            if (!TextUtils.isEmpty(resultPath)){
                                callback.run("0",StringResUtil.getResString(R.string.status_success),VideoHelper.convertResultToJsonObject(resultPath));
                            } else {
                                callback.run("0",StringResUtil.getResString(R.string.status_success),"");
                            }
                        } else {
                            callback.run("53001", StringResUtil.getResString(R.string.proxy_camera_capture_fail),"");
                        }
                    }

                    @Override
                    public void onError(String errorClass, String errorMessage) {
                        mutex.release();
                        callback.run("2", errorMessage,"");
                    }
                });
            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                callback.run("52001", StringResUtil.getResString(R.string.proxy_camera_no_permission), "");
            }
        };
        // Two permissions are requested with parallel label arrays, so each label must stay at the
        // same index as its permission.
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA},
                new String[]{StringResUtil.getResString(R.string.record_audio),StringResUtil.getResString(R.string.camera)},
                permissionCallback
        );
    }

    /**
     * 选择图片
     */
    public void pick(final String params, final ICallback callback) throws JSONException {
        JSONObject jObj = JsonHelper.parser(params);
        // getString falls back to "multiple" when the key is missing, which makes multi-select the
        // default.
        final boolean multiSelect = !SINGLE_CHOICE.equals(JsonHelper.getString(jObj, "pickType", "multiple"));

        // getJSONObject throws when "options" is missing, and because this line sits outside the
        // try block, the JSONException escapes pick without running the callback.
        JSONObject option = jObj.getJSONObject("options");
        // An empty or missing "maximum" becomes "9", so a caller sending "" gets a limit of nine
        // images.
        String maximumStr = JsonHelper.getString(option, "maximum", "9");
        if (TextUtils.isEmpty(maximumStr)) {
            maximumStr = "9";
        }

        int maximum;
        try {
            // A non-numeric maximum such as "abc" becomes -1, and checkParam decides whether that
            // value is accepted.
            maximum = Integer.valueOf(maximumStr);
        } catch (NumberFormatException e) {
            maximum = -1;
        }
        String filter = JsonHelper.getString(option, "filter", "image");
        if (TextUtils.isEmpty(filter)) {
            filter = "image";
        }

        // Paths that start with "_" are sandbox-relative and are turned into absolute paths. For
        // example, the default "_doc/gallery/" is converted, while "/sdcard/x/" is used as given.
        final String sandboxPath = "_doc/gallery/";
        final String filename = JsonHelper.getString(option, "filename", "_doc/gallery/");
        String path = !TextUtils.isEmpty(filename) ? filename : sandboxPath;
        final String finalFilename =
                path.startsWith("_") ? FileAccessor.getInstance().convert2AbsFullPath(path) : path;

        final String sizeTypetemp = JsonHelper.getString(option, "sizeType", PickHelper.DEFAULT_SIZE_TYPE);
        // An empty sizeType string falls back to PickHelper.DEFAULT_SIZE_TYPE, just as a missing
        // key does.
        final String finalSizeType = TextUtils.isEmpty(sizeTypetemp) ? PickHelper.DEFAULT_SIZE_TYPE : sizeTypetemp;
        // -1 is passed on to convertPicSelectorResultToJsonObject when the caller sets no maxSize.
        final int maxSize = JsonHelper.getInt(option, "maxSize", -1);

        // These final copies exist so the anonymous callbacks below can capture values that were
        // reassigned above.
        final int finalMaximum = maximum;
        final String finalFilter = filter;

        // Pick uses parameter-error code 65004, not the 53002 used by the capture methods.
        if (!PickHelper.checkParam(finalMaximum, finalFilter, finalFilename, finalSizeType)) {
            callback.run("65004", StringResUtil.getResString(R.string.proxy_param_error), "");
            return;
        }

        try {
            PermissionCallback permissionCallback = new PermissionCallback() {
                @Override
                public void onPermissionGranted(String[] permissions) {
                    try {
                        // The selector is launched only after the storage permission is granted,
                        // with the computed multi-select flag, limit and filter.
                        PickHelper.picSelect(multiSelect, finalMaximum, finalFilter, new ResultCallBack() {
                            @Override
                            public void onActivityResult(String className, int requestCode, int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_CANCELED) {
                                    callback.run(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                                } else if (resultCode == Activity.RESULT_OK) {
                                    // The selector returns the chosen files as a string list under
                                    // "select_result".
                                    final ArrayList<String> resultStringArray = data.getStringArrayListExtra("select_result");
                                    if (resultStringArray != null && resultStringArray.size() > 0) {
                                        // Copying into the sandbox runs on a YuExecutors worker
                                        // tagged "pick", so the callback for a successful pick
                                        // runs on that worker thread rather than on the thread
                                        // that delivered the result.
                                        YuExecutors.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                String boxPath = FileAccessor.getInstance().convert2AbsFullPath(finalFilename);
                                                // The copied paths returned here, not the original
                                                // selections, are what the JSON result describes.
                                                ArrayList<String> arrayList = PickHelper.copyToSandboxDir(boxPath, resultStringArray);
                                                callback.run("0", StringResUtil.getResString(R.string.status_success), PickHelper.convertPicSelectorResultToJsonObject(arrayList, finalSizeType, maxSize));
                                            }
                                        }, "pick");
                                    } else {
                                        // RESULT_OK with an empty or missing selection is reported
                                        // as a general cancel.
                                        callback.run(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                                    }
                                }
                            }

                            @Override
                            public void onError(String className, String errorMessage) {
                                callback.run("2", errorMessage, "");
                            }
                        });
                    } catch (Exception e) {
                        // Exceptions thrown while launching the selector are logged and reported
                        // as code 2 with the exception message.
                        LogHelper.err(Media.class, e.getMessage());
                        callback.run("2", e.getMessage(), "");
                    }
                }

                @Override
                public void onPermissionDeclined(String[] permissions) {
                    // A storage denial uses code 52002, shared with cropImage.
                    callback.run("52002", StringResUtil.getResString(R.string.proxy_camera_pick_unauthorized), "");
                }
            };

            // Picking asks only for the write-external-storage permission.
            PermissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, StringResUtil.getResString(R.string.storage), permissionCallback);
        } catch (Exception e) {
            // Catches exceptions from building the callback or from requesting the permission,
            // reporting them as code 2.
            LogHelper.err(Media.class, e.getMessage());
            callback.run("2", e.getMessage(), "");
        }
    }


    /**
     * 图片预览
     */
    public void previewImage(final String params, final ICallback callback) throws JSONException {
        JSONObject jObj = JsonHelper.parser(params);
        // "current" is a 1-based image position; a missing or empty value becomes "1", the first
        // image.
        String imgIndexStr = JsonHelper.getString(jObj, "current", "");
        int imgIndex = -1;

        if (TextUtils.isEmpty(imgIndexStr)) {
            imgIndexStr = "1";
        }

        try {
            // If the value cannot be parsed, imgIndex stays at -1 and checkParam decides whether
            // it is valid.
            imgIndex = Integer.parseInt(imgIndexStr);
        } catch (Exception e) {
            LogHelper.err(Media.class, e.getMessage());
        }

        JSONArray urlArrayJSON = null;
        try {
            // A missing or non-array "urls" is logged and then handled like an empty list by the
            // check below.
            urlArrayJSON = jObj.getJSONArray("urls");
        } catch (JSONException e) {
            LogHelper.err(Media.class, e.getMessage());
        }

        if (urlArrayJSON == null || urlArrayJSON.length() < 1) {
            // An empty url list fails with 65003 before the indicator or index is checked.
            callback.run("65003", StringResUtil.getResString(R.string.proxy_picture_mast_param_empty), "");
            return;
        }

        ArrayList<String> urlList = new ArrayList<>();
        if (urlArrayJSON != null && urlArrayJSON.length() > 0) {
            for (int i = 0; i < urlArrayJSON.length(); i++) {
                // Each entry is cast to String, and sandbox-relative entries starting with "_"
                // become absolute paths, while others such as http URLs are passed through
                // unchanged.
                String tempUrl = (String) urlArrayJSON.get(i);
                if (tempUrl != null && tempUrl.startsWith("_")) {
                    tempUrl = FileAccessor.getInstance().convert2AbsFullPath(tempUrl);
                }
                urlList.add(tempUrl);
            }
        }

        // The indicator style defaults to "default" when it is missing or empty.
        String indicaor = JsonHelper.getString(jObj, "indicator", "default");
        if (TextUtils.isEmpty(indicaor)) {
            indicaor = "default";
        }

        final int index = imgIndex;
        if (!PreviewImageHelper.checkParam(index, indicaor, urlList)) {
            callback.run("65004", StringResUtil.getResString(R.string.proxy_param_error), "");
            return;
        }

        // index - 1 turns the caller's 1-based position into the 0-based one the preview screen
        // expects, so current "3" opens the list at 2.
        PreviewImageHelper.previewImageGo(index - 1, urlList, indicaor, new ResultCallBack() {
            @Override
            public void onActivityResult(String className, int requestCode, int resultCode, Intent data) {
                // Any non-canceled result, not only RESULT_OK, is read for click extras.
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.run(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                } else {
                    int click_index = data.getIntExtra("click_index", -1);
                    int long_click_index = data.getIntExtra("long_click_index", -1);
                    // Closing the preview without a tap or a long press counts as a cancel,
                    // because both extras fall back to -1.
                    if (click_index == -1 && long_click_index == -1) {
                        callback.run(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                    } else {
                        JSONObject returnObj = new JSONObject();
                        try {
                            // A tap wins over a long press: if both indexes are set, only tapIndex
                            // is returned and the long-press index is dropped.
                            if (click_index != -1) {
                                returnObj.put("tapIndex", click_index);
                            } else if (long_click_index != -1) {
                                returnObj.put("index", long_click_index);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.run("0",StringResUtil.getResString(R.string.status_success), returnObj);
                    }
                }
            }

            @Override
            public void onError(String className, String errorMessage) {
                callback.run("2", errorMessage, "");
            }
        });
    }

    /**
     * 图片保存相册
     *
     * @param path       图片地址
     */
    public static void save(final String path, final ICallback callback) {
        // The storage permission is requested first, and the actual saving is deferred to
        // savePicture2Gallery in onPermissionGranted.
        try {
            PermissionCallback permissionCallback = new PermissionCallback() {
                @Override
                public void onPermissionGranted(String[] permissions) {
                    savePicture2Gallery(path, callback);
                }

                @Override
                public void onPermissionDeclined(String[] permissions) {
                    // A denied storage permission is reported as code 2, not as one of the 52xxx
                    // codes used elsewhere.
                    callback.run("2", StringResUtil.getResString(R.string.proxy_storage_need_permision), "");
                }
            };
            PermissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    StringResUtil.getResString(R.string.storage), permissionCallback);
        } catch (Exception e) {
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * Path checks run on the calling thread, while decoding and writing run on a YuExecutors
     * worker, so the success or failure callback arrives on that worker.
     */
    private static void savePicture2Gallery(final String path,final ICallback callback) {
        final Context context = Platform.getInstance().getContext();
        if (TextUtils.isEmpty(path)) {
            callback.run("65003", StringResUtil.getResString(R.string.proxy_picture_mast_param_empty), "");
            return;
        }
        // 拿到图片本地地址
        String imagePath = path;
        // This timestamp name is only a starting value; whenever the path is non-null it is
        // replaced by the source file's name.
        String fileName = System.currentTimeMillis() + ".jpg";
        if (imagePath != null) {
            // 绝对路径
            imagePath = FileAccessor.getInstance().convert2AbsFullPath(imagePath);
            File file = new File(imagePath);
            // A missing source file fails with 65001 before any background work starts.
            if (!file.exists()){
                callback.run("65001", StringResUtil.getResString(R.string.proxy_picture_resource_notexist) ,"");
                return;
            }
            // The saved picture keeps the source file name and extension, for example "a.png"
            // stays "a.png".
            fileName = file.getName();
        }

        final String finalImagePath = imagePath;
        final String finalFileName = fileName;
        YuExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Without mounted external storage nothing can be written, so the save fails with
                // 65002.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
                    return;
                }
                Uri uri;
                // On failure getBitmapByPath has already run the callback with code 2, so a null
                // bitmap ends the task without another callback.
                final Bitmap bitmap = getBitmapByPath(context, finalImagePath, callback);
                if (bitmap == null) {
                    return;
                }
                // 适配androidQ
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri = toGalleryUpponQ(bitmap, finalFileName, context, callback);
                } else {
                    uri = toGalleryDownwardQ(bitmap, finalFileName, callback);
                }
                try {
                    // A null Uri, whichever branch produced it, is reported as save failure 65002.
                    if (uri == null) {
                        // 失败
                        callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
                    } else {
                        JSONObject returnObj = new JSONObject();
                        JSONObject event = new JSONObject();
                        event.put("originalFilename", finalFileName);
                        // The size is the decoded bitmap's in-memory byte count, not the file
                        // size: a 1000x1000 bitmap at 4 bytes per pixel reports "4000000B".
                        event.put("size",bitmap.getByteCount()+"B");
                        event.put("url", uri);
                        returnObj.put("event", event);
                        // 成功
                        callback.run("0",StringResUtil.getResString(R.string.status_success), returnObj);
                    }
                    // The bitmap is recycled only after its byte count has been read for the
                    // result.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    // 失败
                    callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
                }
            }
        }, "Media");

    }

    /**
     * Glide's get() blocks until the load finishes and cannot be called on the main thread, which
     * is why this is called from the executor task. It returns null after reporting code 2 when
     * loading fails.
     */
    private static Bitmap getBitmapByPath(Context context, String path, ICallback callback){
        Bitmap bitmap = null;
        try {
            // Target.SIZE_ORIGINAL for both dimensions asks Glide for the image at its full source
            // resolution.
            bitmap = Glide.with(context)
                    .asBitmap()
                    .load(path).centerCrop()
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        } catch (ExecutionException e) {
            callback.run("2", e.getMessage(), "");
        } catch (InterruptedException e) {
            callback.run("2", e.getMessage(), "");
            // The interrupt flag is restored so code further up the worker thread can still see
            // the interruption.
            Thread.currentThread().interrupt();
        }
        return bitmap;
    }

    /**
     * 保存图片到相册 适配 Q
     *
     * @param bitmap 图片
     * @param imgName   图片名称
     * @param context   上下文
     */
    private static Uri toGalleryUpponQ(Bitmap bitmap, String imgName, Context context,ICallback callback) {
        // Creates a MediaStore row under DCIM/Camera and then streams the bitmap into it as PNG. A
        // null insert Uri is returned without a callback.
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DESCRIPTION, "image");
        // The display name is cut at the first dot, so "photo.v2.jpg" becomes "photo".
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imgName.split("\\.")[0]);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Uri insertUri = resolver.insert(external, values);
        OutputStream os = null;
        if (insertUri != null) {
            try {
                os = resolver.openOutputStream(insertUri);
                // Quality 90 has no effect because PNG compression is lossless, and the PNG format
                // matches the MIME type set above.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
            } catch (IOException e) {
                callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
                e.printStackTrace();
                // The row inserted above is deleted after a failed write, so no empty entry stays
                // in the gallery.
                resolver.delete(insertUri, null, null);
                return null;
            }
            finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return insertUri;
    }

    /**
     * 保存图片到相册 小于 Q
     *
     * @param bitmap 图片
     * @param fileName   图片名称
     */
    private static Uri toGalleryDownwardQ(Bitmap bitmap, String fileName, ICallback callback) {
        // Builds a file path under external storage: devices matched by either of the two brand
        // checks use DCIM/Camera, and all others use the DCIM root. The bitmap is written as JPEG
        // at quality 100.
        String imgPath = "";
        if (DeviceBrandTools.getInstance().isMiui()) {
            imgPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
        } else if (DeviceBrandTools.getInstance().isHuaWei()) {
            imgPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
        } else {
            imgPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + fileName;
        }
        File appDir = new File(imgPath);
        // An existing file with the same name is deleted, so saving the same source twice replaces
        // the earlier copy.
        if (appDir.exists()) {
            appDir.delete();
        }
        //文件
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(appDir);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //将文件插入系统图库
        try {
            // Registers the written file with MediaStore. A FileNotFoundException here returns
            // null without a callback, which the caller then reports as 65002.
            MediaStore.Images.Media.insertImage(Platform.getInstance().getApplicationContext().getContentResolver(),
                    appDir.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            return null;
        }
        //通知图库刷新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(appDir);
        intent.setData(uri);
        Platform.getInstance().getApplicationContext().sendBroadcast(intent);
        return uri;
    }

    /**
     * 使用设备相机
     *
     * @param params    参数
     */
    public static void getCamera(final String params, final ICallback callback) {

        // Parsing happens only after the camera permission is granted, so malformed params are
        // reported after the prompt rather than before it.
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                try {
                    JSONObject jObj = JsonHelper.parser(params);
                    String index = JsonHelper.getString(jObj, "index", "");
                    // A missing or empty index defaults to "1".
                    if (TextUtils.isEmpty(index)) {
                        index = "1";
                    }
                    if (!CameraHelper.checkIndex(index)) {
                        callback.run("53002", StringResUtil.getResString(R.string.proxy_param_error), "");
                        return;
                    }

                    int temp = 0;
                    try {
                        // checkIndex has already vetted the string, and the fallback to 1 only
                        // applies if parsing still fails.
                        temp = Integer.parseInt(index);
                    } catch (NumberFormatException e) {
                        temp = 1;
                    }
                    MediaCameraManager manager = new MediaCameraManager(temp);
                    JSONObject returnObj = new JSONObject();
                    // The camera description from MediaCameraManager is returned under the key
                    // "Camera".
                    returnObj.put("Camera", manager.getJsCamera());
                    callback.run("0",StringResUtil.getResString(R.string.status_success), returnObj);

                } catch (JSONException e) {
                    callback.run("2",e.getMessage(), "");
                }
            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                callback.run("52001", StringResUtil.getResString(R.string.proxy_camera_no_permission), "");
            }
        };
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA}, StringResUtil.getResString(R.string.camera), permissionCallback);
    }

    /**
     * 获取 Base64 编码图片
     *
     * @param imgPath     图片路径
     */
    public static void imageBase64(String imgPath, ICallback callback) {
        try {
            // An empty path fails with 65003, the same code save uses for an empty path.
            if (TextUtils.isEmpty(imgPath)) {
                callback.run("65003", StringResUtil.getResString(R.string.proxy_picture_mast_param_empty), "");
                return;
            }
            // 拿到图片本地地址
            if (imgPath != null && imgPath.startsWith("_")) {
                imgPath = FileAccessor.getInstance().convert2AbsFullPath(imgPath);
            }
            File file = new File(imgPath);
            if (!file.exists()) {
                // A missing file is reported as parameter error 53002, not as the 65001 that save
                // uses.
                callback.run("53002", StringResUtil.getResString(R.string.proxy_param_error),"");
                return;
            }
            // BitmapUtil reads and encodes the whole file on the calling thread.
            String imageBase64 = BitmapUtil.imageToBase64(imgPath);
            JSONObject returnJso = new JSONObject();
            returnJso.put("imageBase64", imageBase64);
            callback.run("0",StringResUtil.getResString(R.string.status_success), returnJso);
        } catch (JSONException e) {
            callback.run("2",e.getMessage(), "");
        }
    }

    /**
     * 裁剪图片
     *
     * @param params    参数
     */
    public static void cropImage(final String params, final ICallback callback) throws JSONException {
        int type = -1;
        String ratio = "";
        // 裁剪类型
        if(!TextUtils.isEmpty(params)){
            JSONObject json = JsonHelper.parser(params);
            String typeStr = JsonHelper.getString(json, "type", "0");

            // Only "0" and "1" are accepted, so the parseInt call below cannot fail.
            if(!"0".equals(typeStr) && !"1".equals(typeStr)){
                callback.run("65004", StringResUtil.getResString(R.string.proxy_param_error), "");
                return;
            }

            type = Integer.parseInt(typeStr);
            // 裁剪比例
            ratio = JsonHelper.getString(json, "ratio", "");
        }else {
            type = 1;
        }

        final String cropRatio = ratio;
        final int cropType = type;

        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                try {
                    // Cropping starts only after both the storage and camera permissions are
                    // granted.
                    CropImageHelper.crop(cropType, cropRatio, new ResultCallBack() {
                        @Override
                        public void onActivityResult(String className, int requestCode, int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_CANCELED){
                                callback.run(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                            } else if (resultCode == Activity.RESULT_OK){
                                String resultPath = data.getStringExtra("cropPath");
                                File file = new File(resultPath);
                                // A missing or nonexistent crop result is reported as a cancel,
                                // not as an error.
                                if (!TextUtils.isEmpty(resultPath) && file.exists()){
                                    JSONObject object = new JSONObject();
                                    try {
                                        //相对路径
                                        object.put("path", FileAccessor.getInstance().convert2RelPath(resultPath));
                                        // The size is the file length on disk with a "B" suffix,
                                        // for example 2048 bytes gives "2048B".
                                        object.put("size", file.length()+"B");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    callback.run("0",StringResUtil.getResString(R.string.status_success),object);
                                } else {
                                    callback.run(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                                }
                            }
                        }

                        @Override
                        public void onError(String errorClass, String errorMessage) {
                            callback.run("2", errorMessage, "");
                        }
                    });
                } catch (Exception e) {
                    callback.run("2", e.getMessage(), "");
                }

            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                callback.run("52002", StringResUtil.getResString(R.string.proxy_camera_pick_unauthorized), "");
            }
        };
        // The labels array runs parallel to the permissions array, storage first and camera
        // second.
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new String[]{StringResUtil.getResString(R.string.storage), StringResUtil.getResString(R.string.camera)}, permissionCallback);
    }
}
