/*
 * Bridges keyboard requests from the web side to KeybordUtil, acting on the activity that Platform
 * reports as top. Only the four-argument call does work. Show and hide act at once and answer code
 * 0. onKeyboardHeightChange first registers an event listener through EventListenerNative under
 * the caller's eventName, then starts height tracking, so later events reach the caller with code
 * 1. offKeyboardHeightChange hands the raw params to KeybordUtil to stop it.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.content.Context;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;

import fox.core.Platform;
import fox.core.event.EventListenerNative;
import fox.core.event.EventObject;
import fox.core.proxy.utils.KeybordUtil;
import fox.core.util.LogHelper;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 键盘操作原生插件
 * 
 */
public class KeyboardNative implements INative {

    @Override
    public void init(Context context) {

    }

    /**
     * The three-argument entry point ignores every request and sends no reply.
     */
    @Override
    public void call(String state, String params, ICallback callback) {

    }

    public void call(final String action, final String params,
            final String iCallback, final ICallback callback) {
		// The activity is looked up before the try, so every branch acts on the activity that was
		// on top when the call arrived.
		Activity topActivity = Platform.getInstance().getTopRecordActivity();
        try {
			if ("showSoftKeybord".equalsIgnoreCase(action)) {
				KeybordUtil.showSoftKeybord(topActivity);
				callback.run("0", "", "");
			} else if ("hideSoftKeybord".equalsIgnoreCase(action)) {
				KeybordUtil.hideSoftKeybord(topActivity);
                callback.run("0", "", "");
            } else if ("onKeyboardHeightChange".equalsIgnoreCase(action)) {
                JSONObject jsonParmas = JsonHelper.parser(params);
                String eventName = JsonHelper.getString(jsonParmas, "eventName", null);
                EventObject eventObject = new EventObject();
                // The listener is registered as non-global under the caller's eventName. A missing
                // eventName leaves the name null.
                eventObject.setIsGlobal("0");
                eventObject.setEventName(eventName);
                String jsonStr = GsonHelper.toJsonString(eventObject);
                EventListenerNative eventListenerNative = new EventListenerNative();
                try {
                    // The wrapper forwards callback id, webview id and hidden-webview queries to
                    // the caller's callback, so events are routed to the same page and callback.
                    eventListenerNative.call("addEventListener", jsonStr, iCallback, new ICallback() {
                        @Override
                        public void run(String state, String message, Object result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.toString());
                                // Payloads that parse to an empty JSON object are dropped. Others
                                // reach the caller with code 1, which marks a repeated event push
                                // rather than the one-shot 0.
                                if (jsonObject.length() != 0)
                                callback.run("1", "", result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public String getCallbackId() {
                            return callback.getCallbackId();
                        }

                        @Override
                        public String getWebViewId() {
                            return callback.getWebViewId();
                        }

                        @Override
                        public boolean isAHideWebView(String callbackId) {
                            return callback.isAHideWebView(callbackId);
                        }
                    });
                } catch (YUParamsException e) {
                    e.printStackTrace();
                    // If registration fails, the caller gets code 2 and the return skips starting
                    // height tracking.
                    callback.run("2", e.getMessage(), "");
                    return;
                }
                // Tracking starts only after the listener is in place. This action sends no
                // immediate code-0 reply.
                KeybordUtil.onKeyboardHeightChange(topActivity);
            } else if ("offKeyboardHeightChange".equalsIgnoreCase(action)) {
                KeybordUtil.offKeyboardHeightChange(params);
                callback.run("0", "", "");
            } else {
				callback.run("2", "unknown action", "");
			}
        } catch (Exception e) {
            LogHelper.err(KeyboardNative.class, e.getMessage());
            callback.run("2", e.getMessage(), "");
        }
    }
}
