/*
 * Handles UI actions from the web side: action sheets, a waiting dialog, toasts, switching the
 * native tab and opening a native page through an intent action. Each action uses the top recorded
 * activity fetched at the start of call. Bad parameters are answered with the UI error-params code
 * and unknown actions with code "2". Action sheets and the waiting dialog hand the callback on and
 * reply through it rather than here.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velraria.nativeui.util.DialogUtil;
import com.velraria.nativeui.util.NativeUiUtil;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.Platform;
import fox.core.WebViewManager;
import fox.core.cons.GlobalCode;
import fox.core.util.AppUtils;
import fox.core.util.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标准的调用方式，需要继承实现 INative 接口
 * UI模块
 */
public class UINative implements INative {

    @Override
    public void call(String action, String params, ICallback callback) {
        Activity mContext = Platform.getInstance().getTopRecordActivity();
        try {
            if ("actionSheet".equalsIgnoreCase(action)) {
                try {
                    JSONObject sourceParams = JsonHelper.parser(params);
                    // Title and cancel text are optional and default to null; "buttons" is
                    // required, and getJSONArray throws when it is missing, which the catch below
                    // reports.
                    String title = JsonHelper.getString(sourceParams, "title", null);
                    String cancelText = JsonHelper.getString(sourceParams, "cancel", null);
                    JSONArray jsonArray = sourceParams.getJSONArray("buttons");

                    int length = jsonArray.length();
                    // Between 2 and 8 buttons are allowed, inclusive; an array of 1 or 9 entries
                    // is rejected.
                    if (length < 2 || length > 8) {
                        callback.run(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS, GlobalCode.UI.getMsgByCode(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS), "");
                        return;
                    }

                    String[] otherButtons = new String[length];
                    for (int i = 0; i < length; i++) {
                        otherButtons[i] = jsonArray.getString(i);
                    }

                    // The chosen button is reported through the callback given to showActionSheet,
                    // so no reply is sent here.
                    NativeUiUtil.showActionSheet(mContext, title, otherButtons, cancelText, callback);

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.run(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS, GlobalCode.UI.getMsgByCode(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS), "");
                    return;
                }
            } else if ("showWaiting".equalsIgnoreCase(action)) {
                // The raw params string is passed on unparsed, and DialogUtil answers the
                // callback.
                DialogUtil.getInstance().show(mContext, params, callback);
            } else if ("closeWaiting".equalsIgnoreCase(action)) {
                DialogUtil.getInstance().dismiss(callback);
            } else if ("toast".equalsIgnoreCase(action)) {
                try {
                    JSONObject sourceParams = JsonHelper.parser(params);
                    String msg = JsonHelper.getString(sourceParams, "message", null);
                    // The message defaults to null when missing; the styles object goes to
                    // showToast as JsonHelper returns it.
                    JSONObject styles = JsonHelper.getJSONObject(sourceParams, "styles");
                    NativeUiUtil.showToast(mContext, msg, styles);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.run(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS, GlobalCode.UI.getMsgByCode(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS), "");
                    return;
                }
                // Reached only when parsing succeeded, after the toast has been requested.
                callback.run("0", "", "");
            } else if("selectTab".equalsIgnoreCase(action)){
                JSONObject jsonObject = JsonHelper.parser(params);
                if(jsonObject.has("index")){
                    Object o = jsonObject.get("index");
                    // Only a JSON integer passes; with org.json, "1" as a string, 1.0 or a value
                    // too large for an int is not an Integer and is rejected.
                    if(o instanceof Integer){
                        WebViewManager webViewManager = (WebViewManager) Platform.getInstance().getWebViewManagerByid(callback.getWebViewId());
                        // The current web view's manager takes the callback and closes itself
                        // before the router switches to the tab, and then OK is returned.
                        webViewManager.setICallBack(callback);
                        webViewManager.closeSelf();
                        Platform.getInstance().getmINativeRouters().changeTo((Integer) o);
                        callback.run("0", "OK", "");
                    } else {
                        callback.run(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS, GlobalCode.UI.getMsgByCode(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS), "");
                    }
                } else {
                    callback.run(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS, GlobalCode.UI.getMsgByCode(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS), "");
                }
            } else if("openNativePage".equalsIgnoreCase(action)){
                JSONObject jsonObject = JsonHelper.parser(params);
                if(jsonObject.has("className")){
                    Object className = jsonObject.get("className");
                    // A non-string className, such as a number, is rejected with the error-params
                    // code.
                    if(className instanceof String){
                        // The intent action is built from className. For example, "Detail" becomes
                        // "com.obnozo.router.Detail".
                        Intent i = new Intent("com.obnozo.router." + className.toString());
                        // The activity is started only when AppUtils.isAvaliable accepts the
                        // action; otherwise an error code is returned instead.
                        if(AppUtils.isAvaliable(i.getAction())){
                            // Adds the new-task flag to the launch intent.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if(jsonObject.has("params")){
                                // Params are forwarded as their JSON text, e.g. {"id":3} arrives
                                // as the string {"id":3} under the extra "params".
                                i.putExtra("params", jsonObject.get("params").toString());
                            }
                            Platform.getInstance().getTopRecordActivity().startActivity(i);
                            callback.run("0", "OK", "");
                        } else {
                            callback.run(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS, GlobalCode.UI.getMsgByCode(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS), "");
                        }
                    } else {
                        callback.run(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS, GlobalCode.UI.getMsgByCode(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS), "");
                    }
                } else {
                    callback.run(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS, GlobalCode.UI.getMsgByCode(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS), "");
                }
            }else {
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            // This also catches parse failures in selectTab and openNativePage, which have no
            // inner catch of their own.
            e.printStackTrace();
            callback.run(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS, GlobalCode.UI.getMsgByCode(GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS), "");
        }
    }

    /**
     * 预先执行的动作
     */
    @Override
    public void init(Context context) {

    }

}
