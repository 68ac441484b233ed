/*
 * Screen controls for the web side: get and set window brightness, keep the screen on, listen for
 * user screenshots, and block or allow screen capture. Every request on the four-argument entry
 * first goes through a READ_EXTERNAL_STORAGE permission request, and invoke runs only once it is
 * granted. invoke acts on the top activity and moves brightness and wakelock work onto the UI
 * thread. Screenshot listening joins two parts: ScreenShot detects shots and posts
 * USER_CAPTURE_SCREEN on YUEventBus, and a listener registered through EventListenerNative under
 * the caller's eventName forwards those events with code 1.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.event.EventListenerNative;
import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.proxy.utils.ScreenShot;
import fox.core.proxy.utils.YumpDisableScreenShotUtils;
import fox.core.util.BrightUtil;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：屏幕操作 功能：亮度、常亮、截屏监听与禁止截屏
 * 
 */
public class ScreenBrightNative implements INative {

    @Override
    public void init(Context context) {

    }

    /**
     * The three-argument entry point ignores every request and sends no reply.
     */
    @Override
    public void call(String action, String param, ICallback callback) {

    }

    /**
     * Permission is requested for every action. invoke is called from the permission callback, so
     * the work happens only after the grant.
     */
    public void call(final String action, final String param, final String iCallback, final ICallback callback) {
        //先申请需要的权限
        PermissionCallback callbackPermission = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                invoke(action, param, iCallback, callback);
            }
            @Override
            public void onPermissionDeclined(String[] permissions) {
                // A refusal answers the plain code 2 with a localized message, and invoke never
                // runs.
                callback.run("2", ResourseUtil.getStringById(R.string.proxy_permission_no_file), "");
            }
        };
        // The rationale is given in array form, one message per requested permission.
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},new String[] {ResourseUtil.getStringById(fox.core.R.string.read_phone_storage)},callbackPermission);
    }

    /**
     * Failures here mostly use GlobalCode.Screen codes. An unknown action alone answers the plain
     * code 2.
     */
    public void invoke(final String action, final String param, final String iCallback, final ICallback callback) {
        // The activity is captured once. The UI-thread runnables below use it even if another
        // activity comes to the top before they run.
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        try {
            if ("setBrightness".equalsIgnoreCase(action)) {
                // Empty params are rejected with SCREEN_IS_EMPTY_PARAMS before any parsing.
                if (TextUtils.isEmpty(param)) {
                    callback.run(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS, GlobalCode.Screen.getMsgByCode(
                            GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS), "");
                    return;
                }
                JSONObject jsonParmas = JsonHelper.parser(param);
                // A missing value key gives 0. The float goes to BrightUtil as is, with no range
                // check here.
                final float value = (float)JsonHelper.getDouble(jsonParmas, "value", 0);
                Platform.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The brightness change and its reply both run on the UI thread, so the
                        // caller hears 0 only after the change is applied.
                        BrightUtil.setScreenBrightness(activity, value);
                        callback.run("0", "", "");
                    }
                });
            }
            else if ("getBrightness".equalsIgnoreCase(action)) {
                // Brightness is read on the calling thread. Only building and sending the reply
                // moves to the UI thread.
                final float value = BrightUtil.getScreenBrightness(activity);
                final JSONObject jsonObject = new JSONObject();
                Platform.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            jsonObject.put("value", value);
                            callback.run("0", "", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }  else if ("setWakelock".equalsIgnoreCase(action)) {
                if (TextUtils.isEmpty(param)) {
                    callback.run(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS, GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS), "");
                    return;
                }
                Platform.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = JsonHelper.parser(param);
                            // An object with no keys counts as empty params. In a non-empty
                            // object, a missing keepScreenOn means false.
                            if (jsonObject != null && jsonObject.length() == 0) {
                                callback.run(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS, GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS), "");
                                return;
                            }
                            boolean keepScreenOn = JsonHelper.getBoolean(jsonObject, "keepScreenOn", false);
                            BrightUtil.setWakelock(activity, keepScreenOn);
                            callback.run("0", "", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.run(GlobalCode.Screen.SCREEN_EXCEPTION_ERROR_PARAMS, GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_EXCEPTION_ERROR_PARAMS), "");
                        }
                    }
                });
            }else if ("onUserCaptureScreen".equalsIgnoreCase(action)) {
                //监听截屏事件
                if (TextUtils.isEmpty(param)) {
                    callback.run(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS, GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS), "");
                    return;
                }
                //注册一个监听器，用来监听截屏情况
                ScreenShot.getInstance().register(activity.getApplicationContext(), new ScreenShot.CallbackListener() {
                    @Override
                    public void onShot(String imagePath) {
                        YUEventBus.getInstance().postEvent(YUEventType.USER_CAPTURE_SCREEN,new IEventListener() {
                            @Override
                            public void onEventHandler(EventObject eventObject, ICallback callback) {
                                // This replies through the callback the bus hands to the handler,
                                // which shadows the caller's callback of the same name.
                                callback.run("0", "", "");
                            }
                        });
                    }
                });
                JSONObject jsonParmas = JsonHelper.parser(param);
                String string = JsonHelper.getString(jsonParmas, "eventName", null);
                //注册事件监听，截屏时回调前端
                EventObject eventObject = new EventObject();
                // The listener is registered as non-global under the caller's eventName. A missing
                // eventName gives a null name.
                eventObject.setIsGlobal("0");
                eventObject.setEventName(string);
                String jsonStr = GsonHelper.toJsonString(eventObject);
                EventListenerNative eventListenerNative = new EventListenerNative();
                try {
                    eventListenerNative.call("addEventListener", jsonStr, iCallback, new ICallback() {
                        @Override
                        public void run(String state, String message, Object result) {
                            // Every event delivered to the listener goes to the caller with code
                            // 1, with no filter on the payload.
                            callback.run("1", "", result);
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
                    // Undoes the ScreenShot registration made above, so shot detection does not
                    // keep running without a listener to receive it.
                    ScreenShot.getInstance().unregister();
                    callback.run(GlobalCode.Screen.SCREEN_EXCEPTION_ERROR_PARAMS, GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_EXCEPTION_ERROR_PARAMS), "");
                }

            } else if ("offUserCaptureScreen".equalsIgnoreCase(action)) {
                //取消截屏监听
                if (TextUtils.isEmpty(param)) {
                    callback.run(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS, GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS), "");
                    return;
                }
                JSONObject jsonParmas = JsonHelper.parser(param);
                // The caller passes the bus listener id as callbackid. A missing callbackid passes
                // null to removeEventListener, while detection is still unregistered.
                String callbackid = JsonHelper.getString(jsonParmas, "callbackid", null);
                ScreenShot.getInstance().unregister();
                YUEventBus.getInstance().removeEventListener(callbackid);
                callback.run("0", "", "");
            } else if ("disableScreenShot".equalsIgnoreCase(action)) {
                // Looks up the top activity again instead of using the one captured at the start
                // of invoke. The reply carries the message OK.
                YumpDisableScreenShotUtils.disableScreenShotUtils(Platform.getInstance().getTopRecordActivity());
                callback.run("0", "OK","");
            } else if ("enableScreenShot".equalsIgnoreCase(action)) {
                YumpDisableScreenShotUtils.enableScreenShotUtils(Platform.getInstance().getTopRecordActivity());
                callback.run("0", "OK","");
            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            // Only exceptions thrown synchronously in invoke end here as
            // SCREEN_EXCEPTION_ERROR_PARAMS. Those raised inside the UI-thread runnables do not
            // reach this catch.
            LogHelper.err(ScreenBrightNative.class, e.getMessage());
            callback.run(GlobalCode.Screen.SCREEN_EXCEPTION_ERROR_PARAMS, GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_EXCEPTION_ERROR_PARAMS), "");
        }
    }
}
