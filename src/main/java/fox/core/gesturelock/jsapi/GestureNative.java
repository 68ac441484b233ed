/*
 * Bridges script calls to the gesture lock manager: call dispatches on the action name, validates
 * the JSON argument and answers through the ICallback with a code, message and payload. openUnlock
 * requires unlockType and userIdentify as strings with a non-empty userIdentify. It also requires
 * maxErrorTimes, gesturePswd and isHidePath, when present, to be strings. It then hands the parsed
 * object to the manager together with a listener whose EventBus subscriber methods report the
 * later result. Three per-user actions share one userIdentify check before delegating, closeUnlock
 * runs unchecked, and any other action gets code 2.
 */
package fox.core.gesturelock.jsapi;

import static fox.core.cons.GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS;
import static fox.core.cons.GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.cons.GlobalCode;
import fox.core.gesturelock.GestureLockManager;
import fox.core.gesturelock.bean.LockEventBean;
import fox.core.gesturelock.bean.LockUnRegisterEvent;
import fox.core.gesturelock.lock.ILockCallBack;
import fox.core.util.LogHelper;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述 :  手势密码native
 */
@Route(path = "/obnozo_gesturelock/GestureNative")
public class GestureNative implements INative {

    public GestureNative() {
    }

    /**
     * Nothing to prepare; the manager singleton is fetched on each call.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void call(String action, String s1, final ICallback callback) {

        LogHelper.info(GestureNative.class, " call GestureNative action = " + action);

        if ("openUnlock".equalsIgnoreCase(action)) {
            try {

                // This object is used for key checks and is also what the manager receives;
                // jsonObj below is a second parse of the same text, used only to read values.
                JSONObject jsonObjValid = new JSONObject(s1);
                // A missing key gives the parameter-error code with an empty payload. Malformed
                // text throws JSONException, which the final catch turns into the same answer.
                if (!JsonHelper.hasKeyInJSON("unlockType", jsonObjValid)/** 手势类型 */
                        || !JsonHelper.hasKeyInJSON("userIdentify", jsonObjValid)/** 用户标识 */) {
                    callback.run(GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GESTURE_CODE_EXCEPTION_PARAMS), "");
                } else {
                    JSONObject jsonObj = new JSONObject(s1);
                    Object userIdentifyValue = jsonObj.get("userIdentify");/** 2.1 用户标识 */
                    Object unlockTypeValue = jsonObj.get("unlockType");/** 2.2 手势类型 */

                    /** 手势密码类型校验 */
                    if (userIdentifyValue instanceof String && unlockTypeValue instanceof String) {

                        // An empty identifier "" is rejected, while unlockType is not checked for
                        // emptiness.
                        if (TextUtils.isEmpty(jsonObj.getString("userIdentify"))) {
                            callback.run(GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GESTURE_CODE_EXCEPTION_PARAMS), "");
                        } else {

                            //错误次数字段 maxErrorTimes
                            if (JsonHelper.hasKeyInJSON("maxErrorTimes", jsonObjValid)) {
                                Object temp = jsonObj.get("maxErrorTimes");
                                if (!(temp instanceof String)) {
                                    callback.run(GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GESTURE_CODE_EXCEPTION_PARAMS), "");
                                    return;
                                }
                            }

                            //手势密码明文: gesturePswd
                            if (JsonHelper.hasKeyInJSON("gesturePswd", jsonObjValid)) {
                                Object temp = jsonObj.get("gesturePswd");
                                if (!(temp instanceof String)) {
                                    callback.run(GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GESTURE_CODE_EXCEPTION_PARAMS), "");
                                    return;
                                }
                            }

                            //是否隐藏路径: isHidePath
                            if (JsonHelper.hasKeyInJSON("isHidePath", jsonObjValid)) {
                                Object temp = jsonObj.get("isHidePath");
                                if (!(temp instanceof String)) {
                                    callback.run(GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GESTURE_CODE_EXCEPTION_PARAMS), "");
                                    return;
                                }
                            }

                            // The anonymous listener carries the EventBus subscriber methods that
                            // report the result. It unregisters itself when an event asks for it
                            // or when a LockUnRegisterEvent arrives.
                            GestureLockManager.Companion.getInstance().openUnlock(new ILockCallBack() {
                                @Subscribe(threadMode = ThreadMode.MAIN)
                                public void onMessageEvent(LockEventBean lockEventBean) {
                                    // Unregistering comes before the result is handled, so the
                                    // current event is still reported but later ones are not.
                                    if (lockEventBean.getCancelListener()) {
                                        EventBus.getDefault().unregister(this);
                                    }
                                    // The numeric event code is turned into text so it can be
                                    // compared with the success code.
                                    if (TextUtils.equals(lockEventBean.getCode() + "", BRIDGE_CALL_SUCCESS)) {

                                        JsonObject jsonObject = new JsonObject();
                                        jsonObject.addProperty("gesturePswd", lockEventBean.getGesturePswd());
                                        // The password decides the payload: an empty one gives the
                                        // empty-string payload, a non-empty one gives the
                                        // JsonObject built above.
                                        if (TextUtils.isEmpty(lockEventBean.getGesturePswd())) {
                                            //设置手势密码 完成且成功
                                            callback.run(BRIDGE_CALL_SUCCESS, GlobalCode.BridgeCode.getMsgByCode(BRIDGE_CALL_SUCCESS), "");
                                        } else {
                                            //验证手势密码成功
                                            callback.run(BRIDGE_CALL_SUCCESS, GlobalCode.BridgeCode.getMsgByCode(BRIDGE_CALL_SUCCESS), jsonObject);
                                        }
                                    } else {
                                        // Non-success codes are passed through with the event's
                                        // own message.
                                        callback.run(String.valueOf(lockEventBean.getCode()), lockEventBean.getMsg(), "");
                                    }
                                }

                                // Lets other code detach this listener without sending a result,
                                // in which case the script side gets no answer.
                                @Subscribe(threadMode = ThreadMode.MAIN)
                                public void onUnRegisterEvent(LockUnRegisterEvent lockUnLockEvent) {
                                    EventBus.getDefault().unregister(this);
                                }

                            }, jsonObjValid);
                        }

                    } else {
                        callback.run(GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GESTURE_CODE_EXCEPTION_PARAMS), "");
                    }
                }
            } catch (JSONException e) {
                callback.run(GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GESTURE_CODE_EXCEPTION_PARAMS), "");
            }
        } else if ("clearGestureInfo".equalsIgnoreCase(action)) {
            // Parsed with Gson for the manager and again with org.json below. Only the second
            // parse tells a real JSON string from a number, since Gson's getAsString turns 7 into
            // "7".
            JsonObject gesture = GsonHelper.toJsonObject(s1, JsonObject.class);
            // A missing identifier is a parameter error, and the manager is not called.
            if (!gesture.has("userIdentify")) {
                callback.run(GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GESTURE_CODE_EXCEPTION_PARAMS), "");
            } else {
                JsonElement userIdentify = gesture.get("userIdentify");

                try {
                    // JsonElement 可能不是 JsonPrimitive 节点抛出异常
                    String userIdentify1 = userIdentify.getAsString();
                    // The raw org.json value keeps its type, so "userIdentify": 7 passes
                    // getAsString above but fails the instanceof check.
                    JSONObject jasionobj = new JSONObject(s1);
                    Object rawUserIdentify = jasionobj.get("userIdentify");
                    if (!TextUtils.isEmpty(userIdentify1) && rawUserIdentify instanceof String) {
                        GestureLockManager.Companion.getInstance().clearGestureInfo(gesture);
                        callback.run(BRIDGE_CALL_SUCCESS, GlobalCode.BridgeCode.getMsgByCode(BRIDGE_CALL_SUCCESS), "");
                    } else {
                        callback.run(GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GESTURE_CODE_EXCEPTION_PARAMS), "");
                    }
                } catch (Exception e) {
                    // Covers getAsString on an object, array or null value and any JSONException;
                    // all of them are answered as a parameter error.
                    callback.run(GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GESTURE_CODE_EXCEPTION_PARAMS), "");
                }
            }

        } else if ("currentGesture".equalsIgnoreCase(action)) {
            // Same validation as clearGestureInfo, but on success the manager's JsonObject for the
            // user is returned as the payload.
            JsonObject gesture = GsonHelper.toJsonObject(s1, JsonObject.class);
            if (!gesture.has("userIdentify")) {
                callback.run(GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GESTURE_CODE_EXCEPTION_PARAMS), "");
            } else {
                JsonElement userIdentify = gesture.get("userIdentify");

                try {
                    JSONObject jasionobj = new JSONObject(s1);
                    Object rawUserIdentify = jasionobj.get("userIdentify");
                    // getAsString runs here inside the try, so a non-primitive value falls into
                    // the same catch.
                    if (!TextUtils.isEmpty(userIdentify.getAsString()) && rawUserIdentify instanceof String) {
                        JsonObject current = GestureLockManager.Companion.getInstance().currentGesture(gesture);
                        callback.run(BRIDGE_CALL_SUCCESS, GlobalCode.BridgeCode.getMsgByCode(BRIDGE_CALL_SUCCESS), current);
                    } else {
                        callback.run(GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GESTURE_CODE_EXCEPTION_PARAMS), "");
                    }
                } catch (Exception e) {
                    callback.run(GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GESTURE_CODE_EXCEPTION_PARAMS), "");
                }
            }

        } else if ("clearGestureErrorTimes".equalsIgnoreCase(action)) {
            // Same validation again; on success the manager clears the user's error count and the
            // payload is empty.
            JsonObject gesture = GsonHelper.toJsonObject(s1, JsonObject.class);
            if (!gesture.has("userIdentify")) {
                callback.run(GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GESTURE_CODE_EXCEPTION_PARAMS), "");
            } else {
                JsonElement userIdentify = gesture.get("userIdentify");

                try {
                    // 1. JsonElement 可能不是 JsonPrimitive 节点抛出异常
                    String userIdentify1 = userIdentify.getAsString();
                    JSONObject jasionobj = new JSONObject(s1);
                    Object rawUserIdentify = jasionobj.get("userIdentify");
                    if (!TextUtils.isEmpty(userIdentify1) && rawUserIdentify instanceof String) {
                        GestureLockManager.Companion.getInstance().clearGestureErrorTimes(gesture);
                        callback.run(BRIDGE_CALL_SUCCESS, GlobalCode.BridgeCode.getMsgByCode(BRIDGE_CALL_SUCCESS), "");
                    } else {
                        callback.run(GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GESTURE_CODE_EXCEPTION_PARAMS), "");
                    }
                } catch (Exception e) {
                    callback.run(GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GESTURE_CODE_EXCEPTION_PARAMS), "");
                }
            }

        } else if ("closeUnlock".equals(action)) {
            // Matched case-sensitively, unlike the other actions; s1 is ignored and success is
            // reported right after the manager call.
            GestureLockManager.Companion.getInstance().closeUnlock();
            callback.run(BRIDGE_CALL_SUCCESS, GlobalCode.BridgeCode.getMsgByCode(BRIDGE_CALL_SUCCESS), "");

        } else {
            //没有找到对应的action
            callback.run("2", "unknown action", "");
        }

    }
}
