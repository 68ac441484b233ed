/*
 * Receives JavaScript calls through Android's JavascriptInterface and forwards each one to the
 * bridge of the web view passed to the constructor. The one-argument form reads "callbackid" from
 * the JSON and passes the raw string on to the two-argument form. That form reads "classname",
 * "action" and "data" and hands them, with the callback id, to the four-argument form, which calls
 * callNative.
 */
package fox.core.view;

import android.webkit.JavascriptInterface;

import fox.core.util.LogHelper;
import fox.core.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class XapiCall {

    /**
     * Web view whose bridge receives every call; it is set only by the constructor.
     */
    YuWebView yuWebView = null;
    public XapiCall(YuWebView yuWebView) {
        this.yuWebView = yuWebView;
    }

    /**
     * 单参数
     * @param value
     * @return
     */
    @android.webkit.JavascriptInterface
    public boolean call(String value) {
        try {
            // When JsonHelper treats the value as a null object, nothing is forwarded and false is
            // returned.
            if (!JsonHelper.isNullObject(value)) {
                JSONObject json = JsonHelper.parser(value);
                String callbackId = JsonHelper.getString(json, "callbackid", null);
                // The unparsed string is passed on, so the two-argument form parses it a second
                // time.
                return call(value,callbackId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * 双参数，一个json，一个callbackid
     * @param value
     * @param value2
     * @return
     */
    @JavascriptInterface
    public boolean call(String value, String value2) {
        try {
            JSONObject json = null;
            if(!JsonHelper.isNullObject(value)){
                json = JsonHelper.parser(value);
            }
            String classname = JsonHelper.getString(json,"classname",null);
            String action = JsonHelper.getString(json,"action",null);
            String params= JsonHelper.getString(json,"data",null);
            LogHelper.info(this.getClass(), "JsString====================" + classname+" action "+action+" params "+params+" callbackid "+value2);
            // The boolean from the four-argument call is ignored, because that call only ever
            // returns true.
            call(classname,action,params,value2);
        } catch (JSONException e) {
            LogHelper.info(this.getClass(), " exception " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        // Returns false after a parse failure, true once the call reaches the bridge.
        return true;
    }

    /**
     * 多参数
     * @param classname
     * @param action
     * @param params
     * @param value2
     * @return
     */
    @JavascriptInterface
    public boolean call(String classname,String action,String params,String value2) {

        LogHelper.info(this.getClass(), "JsString====================" + classname+" action "+action+" params "+params+" callbackid "+value2);
        // Missing names and YUException from the module reach JavaScript through the callback id,
        // not through this return value.
        yuWebView.getmYuWebViewBridge().callNative(classname,action,params,value2);
        return true;
    }
}
