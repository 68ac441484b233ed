/*
 * Routes web-view bridge calls from a page to one of three places: the web-view manager of the
 * calling page, the Platform registry, or the YUEventBus. Results go back through the ICallback as
 * a code, a message and a payload. The call method parses the JSON param to get the target
 * id_wvobj and binds the callback to the caller's manager. It then picks a branch by action name.
 * Most branches validate their inputs, reply once and return, with "0"/"OK" marking success.
 * checkParamStyle guards the optional style block for create and open, and on, off and emit
 * register, remove and post named events on the shared bus.
 */
package fox.core.proxy.system.natives;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.IWebViewManager;
import fox.core.Platform;
import fox.core.WebViewManager;
import fox.core.cons.GlobalCode;
import fox.core.event.EventObject;
import fox.core.event.YUEventBus;
import fox.core.util.LogHelper;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对web view接口的相关操作
 */
public class WebViewNative implements INative {

    @Override
    public void call(final String action, final String param, final ICallback callback) {
        // A JSONException from any branch is answered with WEBVIEW_PARAM_EXCEPTION; any other
        // exception is answered with code "2" and its message.
        try {
            // obj stays null for getWebviewById and whenever parsing fails; obj_id starts as the
            // raw param because getWebviewById passes the id itself.
            JSONObject obj = null;
            String obj_id = param;

            // The action test below is case-sensitive, unlike the dispatch further down, so an
            // action spelled getwebviewbyid is parsed as JSON and takes its id from id_wvobj.
            try {
                /**
                 * 获取obj_id
                 */
                //getWebviewById 的参数本身就是 obj_id
                if (!"getWebviewById".equals(action)) {
                    obj = JsonHelper.parser(param);
                    obj_id = JsonHelper.getString(obj, "id_wvobj", "");
                }
            } catch (Exception e) {
                // A parse failure blanks the id instead of aborting, so actions that read param
                // directly, such as on, still run; branches that need an id then reject with
                // WEBVIEW_PARAMS_EMPTY.
                obj_id = "";
                e.printStackTrace();
            }

            // The success payload echoes the target id, and stays an empty object when no id was
            // found.
            JsonObject data = new JsonObject();
            if (!TextUtils.isEmpty(obj_id)) {
                data.addProperty("id_wvobj", obj_id);
            }

            // This is the manager that owns the calling page, found by the callback's web view id;
            // it receives the callback before any branch runs.
            WebViewManager webViewManager =
                    (WebViewManager) Platform.getInstance().getWebViewManagerByid(callback.getWebViewId());
            webViewManager.setICallBack(callback);

            // Needs parsed JSON, a non-empty url and an id. When checkParamStyle fails it has
            // already replied, so this branch only returns. The style block goes to createWebView
            // as a map, e.g. {"width":"320","height":"480"}.
            if ("create".equalsIgnoreCase(action)) {
                String path = JsonHelper.getString(obj, "url", "");
                if (obj == null || TextUtils.isEmpty(path) || TextUtils.isEmpty(obj_id)) {
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
                    return;
                }

                if (!checkParamStyle(obj, callback))
                    return;

                webViewManager.createWebView(path, obj_id, JsonHelper.toMap(JsonHelper.getJSONObject(obj, "style")));
                callback.run("0", "OK", data);
                return;
            }

            if ("show".equalsIgnoreCase(action)) {
                if (obj == null || TextUtils.isEmpty(obj_id)) {
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
                    return;
                }

                // Existence is checked on the same caller's manager through the interface, so an
                // unknown id gets WEBVIEW_NO_EXISTS instead of reaching showWebView.
                if (!Platform.getInstance().getWebViewManagerByid(callback.getWebViewId()).webViewIsExist(obj_id)) {
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS), "");
                    return;
                }

                webViewManager.showWebView(obj_id);
                callback.run("0", "OK", data);
                return;
            }

            // Uses the same checks as show: parsed JSON, an id, and an existing view.
            if ("hide".equalsIgnoreCase(action)) {
                if (obj == null || TextUtils.isEmpty(obj_id)) {
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
                    return;
                }

                if (!Platform.getInstance().getWebViewManagerByid(callback.getWebViewId()).webViewIsExist(obj_id)) {
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS), "");
                    return;
                }

                webViewManager.hideWebView(obj_id);
                callback.run("0", "OK", data);
                return;
            }

            // Unlike show, hide and close, reload is called with whatever id was found, an empty
            // one included, and with no existence check.
            if ("reload".equalsIgnoreCase(action)) {
                webViewManager.reloadWebView(obj_id);
                callback.run("0", "OK", data);

                return;
            }

            // Uses the same checks as show before the view is closed.
            if ("close".equalsIgnoreCase(action)) {
                if (obj == null || TextUtils.isEmpty(obj_id)) {
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
                    return;
                }

                if (!Platform.getInstance().getWebViewManagerByid(callback.getWebViewId()).webViewIsExist(obj_id)) {
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS), "");
                    return;
                }

                webViewManager.closeWebView(obj_id);

                callback.run("0", "OK", data);
                return;
            }

            // Takes the same inputs and style validation as create, but hands them to openWebView.
            if ("open".equalsIgnoreCase(action)) {
                String path = JsonHelper.getString(obj, "url", "");
                if (obj == null || TextUtils.isEmpty(path) || TextUtils.isEmpty(obj_id)) {
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
                    return;
                }

                if (!checkParamStyle(obj, callback))
                    return;

                webViewManager.openWebView(path, obj_id, JsonHelper.toMap(JsonHelper.getJSONObject(obj, "style")));
                callback.run("0", "OK", data);

                return;
            }

            // Here obj_id is the raw param, used as the id of another manager in the Platform
            // registry; the reply carries that manager's url and id.
            if ("getWebviewById".equalsIgnoreCase(action)) {
                IWebViewManager wm = Platform.getInstance().getWebViewManagerByid(obj_id);

                if (wm != null) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("url", wm.getWebViewUrl());
                    jo.addProperty("id_wvobj", wm.getWebViewId());
                    callback.run("0", "OK", jo);
                } else {
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS), "");
                }

                return;
            }

            // The list is serialized into a single JSON string under webs, so the caller receives
            // a string to parse rather than a nested array.
            if ("all".equalsIgnoreCase(action)) {
                List<JsonObject> datas = Platform.getInstance().getAllWebViews();
                JsonObject jo = new JsonObject();
                jo.addProperty("webs", GsonHelper.toJsonString(datas));
                callback.run("0", "OK", jo);

                return;
            }

            // Only url is required, not an id; animation defaults to "2" when absent.
            if ("pushNewWeb".equalsIgnoreCase(action)) {
                String path = JsonHelper.getString(obj, "url", "");

                if (obj == null || TextUtils.isEmpty(path)) {
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
                    return;
                }

                String model = obj.optString("animation", "2");
                webViewManager.pushNewWebWindow(path, model);
                callback.run("0", "OK", data);

                return;
            }

            // The boolean from closeSelf tells whether the calling page's manager closed; false is
            // answered with WEBVIEW_CLOSE_FAILD.
            if ("closeSelf".equalsIgnoreCase(action)) {
                if (webViewManager.closeSelf()) {
                    callback.run("0", "OK", data);
                    return;
                }
                callback.run(GlobalCode.WebViewCode.WEBVIEW_CLOSE_FAILD, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_CLOSE_FAILD), "");
                return;
            }

            // Describes the calling page itself. This action is matched case-sensitively, as are
            // on, off and emit.
            if ("currentWebview".equals(action)) {
                JsonObject jo = new JsonObject();
                jo.addProperty("url", webViewManager.getWebViewUrl());
                jo.addProperty("id_wvobj", webViewManager.getWebViewId());
                callback.run("0", "OK", jo);

                return;
            }
            ////////////////////////////////////////事件///////////////////////////////////////////////
            if ("on".equals(action)) {

                // A callback id is required because the callback is stored in the EventObject
                // handed to the bus; without one the request is rejected as bridge data.
                if (TextUtils.isEmpty(callback.getCallbackId())) {
                    callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "{}");
                    return;
                }
                EventObject eobj = new EventObject();
                if (TextUtils.isEmpty(param)) {
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "{}");
                    return;
                }
                eobj.setCallbackid(callback.getCallbackId());
                eobj.setCallback(callback);
                // The whole param string is the event name here, not a JSON field.
                eobj.setEventName(param);
                // An event already present on the bus, as judged by isHasExistWebEvent, gets
                // EVENT_HAS_EXIST. A successful registration sends no reply here; only a refused
                // add answers "2"/"failed".
                if (YUEventBus.getInstance().isHasExistWebEvent(eobj)) {

                    callback.run(GlobalCode.EventType.EVENT_HAS_EXIST, GlobalCode.EventType.getMsgByCode(GlobalCode.EventType.EVENT_HAS_EXIST), "{}");
                } else {
                    if (!YUEventBus.getInstance().addEventListener(eobj)) {
                        callback.run("2", "failed", "{}");
                    }
                }
                return;
            }

            if ("off".equals(action)) {

                // Unlike on, off expects param to be JSON that Gson maps onto EventObject; a null
                // result or a missing eventName is rejected before removal.
                EventObject eobj = GsonHelper.toJsonObject(param, EventObject.class);
                if (eobj == null) {
                    callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "{}");
                    return;
                }
                if (TextUtils.isEmpty(eobj.getEventName())) {
                    callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "{}");
                    return;
                }
                YUEventBus.getInstance().removeWebEventListener(eobj);
                callback.run("0", "OK", "{}");
                return;
            }

            if ("emit".equals(action)) {
                // Expects param like {"eventName":"x","data":{...}}. getJSONObject throws
                // JSONException when data is missing or not an object, and the outer catch answers
                // that with WEBVIEW_PARAM_EXCEPTION.
                JSONObject data0 = JsonHelper.parser(param);
                String data1 = data0.toString();
                LogHelper.info(WebViewNative.class, " data " + data1);

                if (TextUtils.isEmpty(data0.optString("eventName"))) {
                    callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "{}");
                    return;
                }

                EventObject eobj = new EventObject();
                eobj.setEventName(data0.optString("eventName"));
                eobj.setData(data0.getJSONObject("data"));
                // Posting the event sends no reply through the callback.
                YUEventBus.getInstance().postWebEvent(eobj);
                return;
            }
            /////////////////////////////////////////////////////////////////////////////////

            // invalid action
            callback.run("2", "unknown action", "");
        } catch (JSONException e) {
            callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION), "");
        } catch (Exception e) {
            LogHelper.err(ContactsNative.class, e.getMessage());
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * 验证webview style格式
     */
    private boolean checkParamStyle(JSONObject obj, ICallback callback) {
        // A missing style block passes. When present, width and height must both be non-empty
        // strings that parse to integers of at least 1. Each failure replies through callback
        // itself and returns false, so callers only need to stop.
        JSONObject style = JsonHelper.getJSONObject(obj, "style");
        if (style != null) {
            String width = "";
            String height = "";
            try {
                width = JsonHelper.getString(style, "width", "");
                height = JsonHelper.getString(style, "height", "");
            } catch (JSONException e) {
                callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION), "");
                return false;
            }
            if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
                callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
                return false;
            }
            int iWidth = 0;
            int iHeight = 0;
            try {
                iWidth = Integer.parseInt(width);
                iHeight = Integer.parseInt(height);
            } catch (NumberFormatException e) {
                //非数字的宽高保持为0，下面按非法处理
            }
            // Example: width "320" with height "0" fails here with WEBVIEW_PARAM_EXCEPTION, while
            // an empty height was already caught above as WEBVIEW_PARAMS_EMPTY. A numeric width
            // with a non-numeric height also fails, since iHeight keeps 0.
            if (iWidth < 1 || iHeight < 1) {
                callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION), "");
                return false;
            }
        }
        return true;
    }

    /**
     * Nothing is prepared here; each call looks up managers and the event bus when it runs.
     */
    @Override
    public void init(Context context) {

    }
}
