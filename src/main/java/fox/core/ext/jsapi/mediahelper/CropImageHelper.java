/*
 * Opens the routed crop activity for result from the top activity, passing the crop source type
 * and an optional aspect ratio as extras. crop posts the launch to the UI thread and returns at
 * once, and the outcome reaches the ResultCallBack. Nothing happens when no usable activity is on
 * top.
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
import fox.core.resultfragment.ActivityResult;
import fox.core.resultfragment.ResultCallBack;

public class CropImageHelper {
    /**
     * Sent as the cropType extra to tell the crop activity where its image comes from.
     */
    public static final int CROP_TYPE_CAMERA = 0;
    public static final int CROP_TYPE_GALLERY = 1;

    private static final String URI_CROP = "torlario://open.crop";

    /**
     * create intent that open crop activity.
     *
     * @return intent with crop activity
     */
    private static Intent createCropIntent(int cropType, String aspectRatio) {
        Postcard postcard = ARouter.getInstance().build("/obnozo_media/CropImageActivity");
        LogisticsCenter.completion(postcard);
        Class c = postcard.getDestination();
        // The intent is built with the platform context, while the launch in crop still goes
        // through the top activity.
        Context context = Platform.getInstance().getContext();
        Intent intent = new Intent(context, c);

        intent.putExtra("cropType", cropType);
        // When no aspect ratio is given, the ratio extra is omitted entirely.
        if (!TextUtils.isEmpty(aspectRatio)) {
            intent.putExtra("ratio", aspectRatio);
        }
        return intent;
    }

    public static void crop(int cropType, String aspectRatio, final ResultCallBack resultCallBack) {
        Activity activity = Platform.getInstance().getTopRecordActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //获取intent
                    Intent intent = createCropIntent(cropType, aspectRatio);
                    //启动裁剪activity并进行回调
                    ActivityResult.with(activity)
                            .setOnResultCallBack(resultCallBack)
                            .startActivityForResult(intent, MediaConstant.REQUEST_CODE);
                }
            });
        }
    }
}
