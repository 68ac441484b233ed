/*
 * Handles H5 calls for page navigation and usage statistics. openPage parses msg as JSON and opens
 * either an http(s) address or a page id carrying the whole parameter object. closeSelf finishes
 * the top activity only when it is a MyWebActivity. setPageUsedTimePoint passes timing fields to
 * Statics.pageTime. Both openPage and setPageUsedTimePoint overwrite the static pageParams, so it
 * holds whichever value came last. Every exception is caught and printed, and the callback is
 * never invoked.
 */
package cn.com.torlario.yuoa.plugin;

import android.content.Context;
import android.text.TextUtils;

import cn.com.torlario.yuoa.MyWebActivity;
import cn.com.torlario.yuoa.statistics.Statics;
import cn.com.torlario.yuoa.utils.WebPageUtil;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;

import fox.core.Platform;
import fox.core.plugin.H5Plugin;

import org.json.JSONObject;

public class WebPlugin implements H5Plugin {

    /**
     * Latest pageParams string sent from the page; it starts as "{}" and falls back to "{}" when
     * the field is missing or empty.
     */
    public static String pageParams = "{}";

    public static final String NICKNAME = "WebPlugin";

    @Override
    public void call(String offset, String msg, ICallback callback) throws YUParamsException {
        final Context appContext = Platform.getInstance().getContext().getApplicationContext();
        try {
            if ("openPage".equals(offset)) {
                // A null or empty msg makes openPage do nothing.
                if (!TextUtils.isEmpty(msg)) {
                    JSONObject param = new JSONObject(msg);
                    pageParams = param.optString("pageParams");
                    if (TextUtils.isEmpty(pageParams)) {
                        pageParams = "{}";
                    }
                    // The title flag defaults to true and changes only when a statusBar object is
                    // present; a missing transStatusBar inside it also gives true.
                    boolean showTitle = true;
                    JSONObject statusBarInfo = param.optJSONObject("statusBar");
                    if (statusBarInfo != null) {
                        showTitle = statusBarInfo.optBoolean("transStatusBar", true);
                    }
                    String pageId = param.optString("pageId");
                    if (!TextUtils.isEmpty(pageId)) {
                        if (pageId.startsWith("http") || pageId.startsWith("https")) {
                            WebPageUtil.openWebPage(appContext, pageId, showTitle);
                        } else {//将整个参数对象转换成json字符串，传入公共浏览页面
                            String data = param.toString();
                            // Only this branch is posted to the UI thread; pageId and data are
                            // captured as they are at this moment.
                            Platform.getInstance().runOnUiThread(() -> WebPageUtil.openWebPage(appContext, pageId, data));
                        }
                    }
                }
            } else if ("closeSelf".equals(offset)) {
                try {
                    // The top activity is finished only when it is a MyWebActivity, so other
                    // screens on top stay open.
                    if (Platform.getInstance().getTopRecordActivity() instanceof MyWebActivity) {
                        Platform.getInstance().getTopRecordActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("setPageUsedTimePoint".equals(offset)) {
                if (!TextUtils.isEmpty(msg)) {
                    JSONObject param = new JSONObject(msg);
                    pageParams = param.optString("pageParams");
                    if (TextUtils.isEmpty(pageParams)) {
                        pageParams = "{}";
                    }
                    String userNo = param.optString("userNo");
                    String pageId = param.optString("pageId");
                    String menuname = param.optString("menuname");
                    String start_time = param.optString("start_time");
                    String stay_time = param.optString("stay_time");

                    // stay_time must parse as a long, for example "1500" becomes 1500L; a missing
                    // value gives "", parseLong throws, the outer catch swallows the error, and
                    // nothing is recorded.
                    Statics.pageTime(userNo, pageId, "", menuname, start_time + "", Long.parseLong(stay_time), appContext.getApplicationContext());
                }
            }

        } catch (Exception e) {
            // Catches failures from every branch, including JSON parse errors, so the caller is
            // never told of them.
            e.printStackTrace();
        }
    }

    @Override
    public String getNickName() {
        return NICKNAME;
    }

}
