package fox.core.ext.jsapi.mediahelper;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import fox.core.Platform;
import fox.core.resultfragment.ActivityResult;
import fox.core.resultfragment.ResultCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows pictures in the preview screen; its result carries the tapped (click_index) or long-pressed
 * (long_click_index) picture.
 */
public class PreviewImageHelper {

    public static final String EXTRA_URLS = "urls";
    public static final String EXTRA_CURRENT = "current";
    public static final String EXTRA_INDICATOR = "indicator";
    private static final List<String> INDICATORS = Arrays.asList("default", "number", "none");

    /**
     * The 1-based index must name one of the pictures and the indicator be a known one.
     */
    public static boolean checkParam(int index, String indicator, ArrayList<String> urls) {
        return urls != null && !urls.isEmpty() && index >= 1 && index <= urls.size() && INDICATORS.contains(indicator);
    }

    public static void previewImageGo(int index, ArrayList<String> urls, String indicator, ResultCallBack callBack) {
        Activity activity = Platform.getInstance().getTopRecordActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> {
                Postcard postcard = ARouter.getInstance().build("/obnozo_media/PreviewImageActivity");
                LogisticsCenter.completion(postcard);
                Intent intent = new Intent(activity, postcard.getDestination());
                intent.putStringArrayListExtra(EXTRA_URLS, urls);
                intent.putExtra(EXTRA_CURRENT, index);
                intent.putExtra(EXTRA_INDICATOR, indicator);
                ActivityResult.with(activity).setOnResultCallBack(callBack).startActivityForResult(intent, MediaConstant.REQUEST_CODE);
            });
        }
    }
}
