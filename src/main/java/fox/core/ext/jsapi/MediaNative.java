/*
 * Receives named media calls with a raw parameter string and sends each to the matching Media
 * operation. The caller's callback is passed straight through, so each operation reports its own
 * result. Names are matched case-insensitively against the constants below. captureImage,
 * startVideoCapture, pick and previewImage run on a new Media instance, and the other operations
 * are static calls. An exception thrown while dispatching is logged and reported through the
 * callback with status "2" and the exception message.
 */
package fox.core.ext.jsapi;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.util.LogHelper;

@Route(path = "/obnozo_media/MediaNative")
public class MediaNative implements INative
{
    /**
     * 公共参数名：mode
     * 公共参数名：index
     * 公共参数名：quality
     * 公共参数名：scale
     * 公共参数名：maxWidth
     * 公共参数名：maxHeight
     * 公共参数名：minWidth
     * 公共参数名：minHeight
     * 公共参数名：path
     * 公共参数名：optimize
     * 公共参数名：format
     */

    private static final String CAPTURE_IMAGE = "captureImage";          //拍照
    private static final String START_VIDEO_CAPTURE = "startVideoCapture";       //录像
    private static final String CROP_IMAGE = "pickSingleImageWithEdit";           //裁剪

    private static final String GET_CAMERA = "getCamera";              //使用Camera获取图片
    private static final String PICK = "pick";                    //图片选择
    private static final String PREVIEW_IAMGE = "previewImage";             //图片预览
    private static final String SAVE = "save";                  //图片保存
    private static final String IMAGEBASE64 = "imageBase64";   //base64转换


    /**
     * Nothing is prepared at init; all work happens per call.
     */
    @Override
    public void init(Context context) {


    }

    @Override
    public void call(String name, String param, ICallback callback) {

        try {
            // A name matching none of the constants runs no branch, so the callback is not invoked
            // for it.
            if (CAPTURE_IMAGE.equalsIgnoreCase(name)) {
                new Media().captureImage(param,callback);
            }else if (START_VIDEO_CAPTURE.equalsIgnoreCase(name)) {
                new Media().startVideoCapture(param,callback);
            }else if (PICK.equalsIgnoreCase(name)) {
                new Media().pick(param,callback);
            }else if (GET_CAMERA.equalsIgnoreCase(name)) {
                Media.getCamera(param,callback);
            } else if (PREVIEW_IAMGE.equalsIgnoreCase(name)) {
                new Media().previewImage(param,callback);
            } else if (SAVE.equalsIgnoreCase(name)) {
                Media.save(param,callback);
            } else if (IMAGEBASE64.equalsIgnoreCase(name)) {
                Media.imageBase64(param,callback);
            }else if (CROP_IMAGE.equalsIgnoreCase(name)) {
                Media.cropImage(param,callback);
            }
        }catch (Exception e){
            String msg = e.getMessage();
            LogHelper.err(MediaNative.class,e.getMessage());
            // The message is null when the exception carries none, and the third argument is left
            // empty.
            callback.run("2",msg,"");
        }
    }
}
