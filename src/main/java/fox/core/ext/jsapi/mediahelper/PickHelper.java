/*
 * Validates picker options, launches the routed photo picker for result, and turns the chosen file
 * paths into JSON items for the caller. After picking, copyToSandboxDir can copy the files into a
 * target directory. getPickFileResultJson then describes each file: it reads video metadata for
 * non-images, and for images it can compress the original in place and make a compress_ thumbnail
 * beside it. CameraHelper reuses getPickFileResultJson, so changes to the item layout affect
 * camera results too.
 */
package fox.core.ext.jsapi.mediahelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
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
 * @description 选择图片工具类
 */
public class PickHelper {

    /**
     * Prefix for thumbnails: a.jpg gets a thumbnail named compress_a.jpg in the same directory.
     */
    public static final String  THUMBNBIL_PREFIX="compress_";


    public static final String DEFAULT_MAX_NUMBER = "9";
    /**
     * Both the original and the thumbnail are returned by default.
     */
    public static  final String DEFAULT_SIZE_TYPE=CameraParam.TYPE_ORIGIN_AND_COMPRESS;
       public static final String DEFAULT_PICK_DIR = "_doc/gallery/";

    /**
     * -1 means the picked original is not recompressed.
     */
    public static final int DEFAULT_MAX_SIZE = -1;

    public final static String FILTER_IMAGE = "image";
    public final static String FILTER_VIDEO = "video";
    public final static String FILTER_NONE = "none";

    /**
     * 检查参数是否合法
     *
     * @param maxSelect 最大数目
     * @param filter    类型过滤
     * @param filename  存放路径
     * @return true 合法 false 不合法
     */
    public static boolean checkParam(int maxSelect, String filter, String filename,String sizeType) {
        // At least one item must be selectable, so 0 or a negative value fails.
        if(maxSelect  < 1){
            return false;
        }
        //检查路径
        if (!TextUtils.isEmpty(filename) && !FileAccessor.getInstance().checkFilePath(filename)) {
            return false;
        }
        //检查文件名
        if (!ParameterCheckUtils.checkFilename(filename)) {
            // checkFilename fails on an empty name and otherwise creates the directory or file as
            // a side effect, so filename must be set for this check to pass.
            return false;
        }

        //检查fillter值是否合法
        if (!TextUtils.isEmpty(filter) && !FILTER_IMAGE.equals(filter) && !FILTER_VIDEO.equals(filter) && !FILTER_NONE.equals(filter)) {
            // An empty filter passes; otherwise it must be exactly image, video or none, matched
            // case-sensitively.
            return false;
        }
        if (!TextUtils.isEmpty(sizeType) && !CameraParam.SUPPORT_SIZE_TYPE.contains(sizeType)) {
            return false;
        }


        return true;
    }


    /**
     * 启动图片选择器
     *
     * @param isMultiSelect 是否允许多选
     * @param maxSelect     最大可选图片数
     * @param filter        类型筛选
     * @param callBack      回调
     */
    public static void picSelect(final boolean isMultiSelect, final int maxSelect, String filter, final ResultCallBack callBack) {
        // Without a live top activity the picker is not opened, and callBack is never run.
        Activity activity = Platform.getInstance().getTopRecordActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //获取intent
                    Intent intent = createPicSelectorIntent(isMultiSelect, maxSelect, filter);
                    //启动图片选择器并进行回调
                    ActivityResult.with(activity)
                            .setOnResultCallBack(callBack)
                            .startActivityForResult(intent, MediaConstant.REQUEST_CODE);
                }
            });
        }
    }

    /**
     * 创建图片选择的intent
     *
     * @param isMultiSelect 是否支持多选，false表示单选
     * @param maxSelect     最大可选图片数
     * @param filter        类型筛选
     * @return 图片选择的intent
     */
    private static Intent createPicSelectorIntent(boolean isMultiSelect, int maxSelect, String filter) {
        Postcard postcard = ARouter.getInstance().build("/obnozo_media/PhotoPickerActivity");
        LogisticsCenter.completion(postcard);
        Class c = postcard.getDestination();
        Intent intent = new Intent(Platform.getInstance().getContext(), c);
        intent.putExtra("max_select_count", maxSelect);
        // Multi-select is encoded as 1 and single-select as 0; max_select_count is sent either
        // way.
        intent.putExtra("select_count_mode", isMultiSelect ? 1 : 0);
        intent.putExtra("filter", filter);
        return intent;
    }

    /**
     * 拷贝文件到指定文件夹
     *
     * @param file     目标路径，不以"/"结尾时取其父目录
     * @param fileList 待拷贝的文件列表
     * @return 拷贝后的文件路径列表
     */
    public static ArrayList<String> copyToSandboxDir(String file, ArrayList<String> fileList) {
        // A target not ending in "/" is taken as a file path, and its parent is used:
        // "/a/b/out.jpg" copies into "/a/b". A null target throws here.
        if (!file.endsWith("/")) {
            file = new File(file).getParent();
        }
        ArrayList<String> dirFilesPath=new ArrayList<>();
        if (fileList != null && !fileList.isEmpty()) {
            for (String imagePickerFileItem : fileList) {
                try {
                    File fileOne = FileAccessor.getInstance().createNewFile(imagePickerFileItem);
                    // Each copy keeps the source file's name inside the target directory.
                    File fileNew = FileAccessor.getInstance().createNewFile(new File(file, fileOne.getName()).getPath());
                    FileAccessor.getInstance().copyFile(fileOne.getPath(), fileNew.getPath());
                    dirFilesPath.add(fileNew.getPath());
                } catch (Exception e) {
                    // A file that fails to copy is skipped, so the returned list can be shorter
                    // than fileList; the files that succeed keep the order of fileList.
                    e.printStackTrace();
                }
            }

        }
        return  dirFilesPath;
    }

    /**
     * 创建缩略图
     * @param file  创建目录
     * @param imgPath  目标文件
     */
    private static String createCompressPicture(String file, String imgPath) {
        // Returns null when imgPath is empty, is not a decodable image, or copying or compressing
        // throws.
        String compressImagePath = null;
        // Callers pass the image path itself, so its parent is used and the thumbnail lands next
        // to it: "/d/a.jpg" gives "/d/compress_a.jpg".
        if (!file.endsWith("/")) {
            file = new File(file).getParent();
        }
        if (!TextUtils.isEmpty(imgPath) && isImageFile(imgPath)) {
            try {
                File fileOne = FileAccessor.getInstance().createNewFile(imgPath);
                File fileNew = FileAccessor.getInstance().createNewFile(new File(file, THUMBNBIL_PREFIX + fileOne.getName()).getPath());
                FileAccessor.getInstance().copyFile(fileOne.getPath(), fileNew.getPath());
                // The copy is compressed in place, and the original is left untouched.
                BitmapUtil.compressImage(fileNew.getPath(),0.5,50.0);
                compressImagePath = fileNew.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return compressImagePath;
    }

    private static boolean isImageFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated; outWidth is set to -1 when
        // the file cannot be decoded as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth != -1;
    }

    /**
     * 将图片选择结果的文件列表转化成Json对象返回
     *
     * @param imageFileList 图片选择结果的文件列表
     * @return json对象
     */
    public static JSONObject convertPicSelectorResultToJsonObject(ArrayList<String> imageFileList, String sizeType, int maxSize) {
        // Unlike camera results, picked files always come back as an array under tempFiles, even
        // for a single file; null or empty input gives an empty object.
        JSONObject pickResult = new JSONObject();
        if (imageFileList != null && !imageFileList.isEmpty()) {
            try {
                JSONArray pickArray = new JSONArray();
                for (String fileItem : imageFileList) {
                    pickArray.put(getPickFileResultJson(fileItem, sizeType,maxSize));
                }
                pickResult.put("tempFiles", pickArray);
            } catch (JSONException e) {
                // On a JSONException the items added so far are dropped, because tempFiles is only
                // put after the loop finishes.
                e.printStackTrace();
            }
        }
        return pickResult;
    }

    /**
     * 将ImagePick结果转换成json
     * 非图片文件返回大小、路径及视频信息；图片按maxSize压缩后，根据sizeType返回原图和/或缩略图信息
     */
    static JSONObject getPickFileResultJson(String filePath, String sizeType,int maxSize) throws JSONException {
        File file = new File(filePath);
        JSONObject item = new JSONObject();
        // Any file that does not decode as an image takes this branch, whether or not it is a
        // video.
        if (!isImageFile(filePath)) {
            // Sizes are in bytes with a B suffix, for example "2048B".
            item.put("size", file.length() + "B");
            item.put("path", FileAccessor.getInstance().convert2RelPath(file.getPath()));
            item.put("name", file.getName());
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                item.put("width", width);
                item.put("height", height);
                // Duration metadata is in milliseconds and is truncated to whole seconds, so 12500
                // becomes "12". When metadata cannot be read, width, height or duration may be
                // missing, but size, path and name are already set.
                item.put("duration", String.valueOf(Integer.parseInt(duration) / 1000));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // The retriever is released whether or not reading succeeded.
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With a limit set, the original is recompressed in place as JPEG. A failure is
            // printed, and the size of the uncompressed file is reported.
            if (maxSize!=PickHelper.DEFAULT_MAX_SIZE){
                try {
                    BitmapUtil.compressImage(filePath, Bitmap.CompressFormat.JPEG, maxSize);
                }catch (Exception e ){
                    e.printStackTrace();
                }
                file = new File(filePath);
            }
            // All four path and name keys are pre-filled with empty strings, so every image item
            // has the same keys whichever sizeType applies.
            item.put("size", file.length() + "B");
            item.put("path","");
            item.put("name", "");
            item.put("compressPath","");
            item.put("compressName", "");
            // sizeType "0" fills only the original fields and "1" only the thumbnail fields. Any
            // other value, including "2", empty or null, fills both.
            if (CameraParam.TYPE_ORIGIN.equals(sizeType))  {
                item.put("path", FileAccessor.getInstance().convert2RelPath(file.getPath()));
                item.put("name", file.getName());

            }else  if (CameraParam.TYPE_COMPRESS.equals(sizeType))  {
                String compressImagePath = createCompressPicture(filePath,filePath);
                // If the thumbnail cannot be made, the compress fields stay empty.
                if (compressImagePath != null) {
                    File compressFile = new File(compressImagePath);
                    item.put("compressPath", FileAccessor.getInstance().convert2RelPath(compressImagePath));
                    item.put("compressName", compressFile.getName());
                }
            }else{
                item.put("path", FileAccessor.getInstance().convert2RelPath(file.getPath()));
                item.put("name", file.getName());
                String compressImagePath = createCompressPicture(filePath,filePath);
                if (compressImagePath != null) {
                    File compressFile = new File(compressImagePath);
                    item.put("compressPath", FileAccessor.getInstance().convert2RelPath(compressImagePath));
                    item.put("compressName", compressFile.getName());
                }

            }
        }
        return item;
    }

    /**
     * 将ImagePick结果转换成json，不限制图片大小
     */
    static JSONObject getPickFileResultJson(String filePath, String sizeType) throws JSONException {
        // Delegates with DEFAULT_MAX_SIZE, so the original is never recompressed; thumbnails still
        // follow sizeType.
        return  getPickFileResultJson(filePath,sizeType,DEFAULT_MAX_SIZE);
    }
}
