/*
 * Parses the "options" object of a camera or video request into package-visible fields, filling
 * defaults and clamping ranges so CameraHelper can validate and forward them. The static blocks
 * run in order at class load. TMP_FILE_DIR is resolved first; then the size type, picture format
 * and video format lists are filled. This must happen before any instance exists, because the
 * format field initializer reads PICFORMATS. The mediaType argument only changes which default
 * format is chosen and whether the format is upper-cased.
 */
package fox.core.ext.jsapi.mediahelper;

import android.text.TextUtils;

import fox.core.file.FileAccessor;
import fox.core.util.json.JsonHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 用于拍照获取参数
 */

public class CameraParam {
    // 相机拍照
    public static final int IMAGE = 1;
    /**
     * IMAGE and VIDEO are the values expected for the constructor's mediaType; MediaType is a
     * source-only annotation with no members.
     */
    public static final int VIDEO = 2;

    /**
     * Size types choose what a result item contains: "0" the original only, "1" the compressed
     * copy only, and "2" both (see PickHelper.getPickFileResultJson).
     */
    static String TYPE_ORIGIN = "0";
    static String TYPE_COMPRESS = "1";
    static String TYPE_ORIGIN_AND_COMPRESS = "2";
    static ArrayList<String> SUPPORT_SIZE_TYPE = new ArrayList<>();
    /**
     * Values accepted for the index option.
     */
    static final String CAMERA_BACK = "1";
    static final String CAMERA_FRONT = "2";


    public static final String PARAM_MODE = "mode";
    public static final String PARAM_INDEX = "index"; //前后摄像头
    public static final String PARAM_QUALITY = "quality"; //图片质量
    public static final String PARAM_SCALE = "scale"; //图片缩放比例
    public static final String PARAM_MAX_WIDTH = "maxWidth"; //控制最大宽度
    public static final String PARAM_MAX_HEIGHT = "maxHeight"; //控制最大高度
    public static final String PARAM_MIN_WIDTH = "minWidth"; //控制最小宽度
    public static final String PARAM_MIN_HEIGHT = "minHeight"; //控制最小高度
    public static final String PARAM_FILE_PATH = "path"; //文件保存路径
    public static final String PARAM_OPTIMIZE = "optimize";   //关闭优化
    public static final String PARAM_FRONT = "front"; //是否使用前置摄像头
    public static final String PARAM_FORMAT = "format"; //图片格式
    public static final String PARAM_FILE_NAME = "filename";
    public static final String PARAM_DEVICE_RESULT = "deviceResult";
    public static final String PARAM_VIDEO_MAXIMUM_DURATION = "videoMaximumDuration"; //录视频时间限制，秒为单位
    /**
     * The value under this key is read into maxSize, in kilobytes.
     */
    public static final String PARAM_MIN_SIZE = "minSize"; //图片大小上限，默认为512
    public static final String PARAM_SIZETYPE = "sizeType"; //拍照回调返回的大小的类型


    public static final String TMP_FILE_DIR;

    static {
        // Default save directory, used when no filename option is given; it is resolved once, when
        // the class loads.
        TMP_FILE_DIR = FileAccessor.getInstance().getsDocFullPath() + "gallery/";

    }

    static ArrayList<String> PICFORMATS;

    static ArrayList<String> VIDEOFORMATS;

    /**
     * Seconds used when videoMaximumDuration is absent.
     */
    static int DEFAULT_VIDEO_DURATION = 10;

    //默认值
    String format = CameraParam.PICFORMATS.get(0);   //照片存储的图片格式 默认值是jpg
    String filename;  //存放路径
    String index; //前置或后置
    String  sizeType; //拍照回调返回的大小的类型



    /**
     * 拍照的上限 单位kb
     */
    int maxSize;

    public int getMaxSize() {
        return maxSize;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType {

    }


    boolean optimize;   //关闭优化
    String mode;
    int quality; //图片质量
    double scale;  //图片缩放比例
    int maxWidth; //控制最大宽度
    int maxHeight; //控制最大高度
    int minWidth; //控制最小宽度
    int minHeight; //控制最小高度
    int videoMaximumDuration;   //录视频时间限制，秒为单位

    static {
        SUPPORT_SIZE_TYPE.add(TYPE_ORIGIN);
        SUPPORT_SIZE_TYPE.add(TYPE_COMPRESS);
        SUPPORT_SIZE_TYPE.add(TYPE_ORIGIN_AND_COMPRESS);
        PICFORMATS = new ArrayList<String>();
        PICFORMATS.add("JPG");
        PICFORMATS.add("PNG");
        PICFORMATS.add("JPEG");

        VIDEOFORMATS = new ArrayList<String>();
        VIDEOFORMATS.add("mp4");
    }

    /**
     * A missing or non-object "options" value is read as empty options, so every default applies.
     */
    public CameraParam(JSONObject object, @MediaType int mediaType) {
        try {
            JSONObject option = object.optJSONObject("options");
            if (option == null) {
                option = new JSONObject();
            }
            // A path beginning with "_" is treated as relative and converted to an absolute path;
            // other values are kept as given.
            String path = JsonHelper.getString(option, PARAM_FILE_NAME, "");
            if(!TextUtils.isEmpty(path) && path.startsWith("_")){
                filename = FileAccessor.getInstance().convert2AbsFullPath(path);
            }else{
                filename = path;
            }
            format = JsonHelper.getString(option, PARAM_FORMAT, "");

            index = JsonHelper.getString(option, PARAM_INDEX, "");
            // The duration is read as a string: an empty value gives 10, "30" gives 30, and text
            // such as "abc" gives -1.
            String duration = JsonHelper.getString(option, PARAM_VIDEO_MAXIMUM_DURATION, "");
            if (TextUtils.isEmpty(duration)) {
                videoMaximumDuration = DEFAULT_VIDEO_DURATION;
            } else {
                try {
                    videoMaximumDuration = Integer.parseInt(duration);
                } catch (NumberFormatException e) {
                    videoMaximumDuration = -1;
                }
            }
            sizeType=JsonHelper.getString(option, PARAM_SIZETYPE, "");
            optimize=JsonHelper.getBoolean(option, PARAM_OPTIMIZE, false);
            mode=JsonHelper.getString(option, PARAM_MODE, "");
            quality=JsonHelper.getInt(option, PARAM_QUALITY, 100);
            scale=JsonHelper.getDouble(option, PARAM_SCALE, 1.0);
            maxWidth=JsonHelper.getInt(option, PARAM_MAX_WIDTH, 0);
            maxHeight=JsonHelper.getInt(option, PARAM_MAX_HEIGHT, 0);
            minWidth=JsonHelper.getInt(option, PARAM_MIN_WIDTH, 0);
            minHeight=JsonHelper.getInt(option, PARAM_MIN_HEIGHT, 0);
            // Defaults are quality 100, scale 1.0, width and height limits 0, and maxSize 512.
            maxSize=JsonHelper.getInt(option, PARAM_MIN_SIZE, 512);
            if (TextUtils.isEmpty(filename))
                filename = TMP_FILE_DIR;

            // An empty format becomes "JPG" for images and "mp4" for video. Only image formats are
            // upper-cased, so "png" becomes "PNG" while a video format keeps its case.
            if (TextUtils.isEmpty(format)) {
                if (mediaType == IMAGE)
                    format = PICFORMATS.get(0);
                else
                    format = CameraParam.VIDEOFORMATS.get(0);
            }
            if (mediaType == IMAGE)
                format = format.toUpperCase();
            if (TextUtils.isEmpty(index))
                index = CAMERA_BACK;
            if (TextUtils.isEmpty(sizeType)){
                sizeType=CameraParam.TYPE_ORIGIN_AND_COMPRESS;
            }
            // Quality is kept in 1..100: 150 becomes 100, while 0 or -5 becomes 30 rather than the
            // lower bound.
            if (quality > 100) {
                quality = 100;
            }
            if (quality <= 0) {
                quality = 30;
            }
            // Scale is kept in (0, 1]: 2.5 becomes 1, and 0 or a negative value becomes 0.3.
            if (scale > 1) {
                scale = 1;
            }
            if (scale <= 0.0) {
                scale = 0.3;
            }
        } catch (JSONException e) {
            // If a read throws, later fields are not assigned and keep their Java defaults (0,
            // false, null). None of the defaults and clamps that follow the failing read are
            // applied either.
            e.printStackTrace();
        }



    }

    public String getFormat() {
        return format;
    }

    public String getSizeType() {
        return sizeType;
    }


}
