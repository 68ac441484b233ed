/*
 * Bridges page-side subscription requests to the shared YUEventBus, with both call variants
 * feeding one handler. For addEventListener it checks the optional isGlobal flag, refuses a
 * callback id that is already registered or an event name that no YUEventType carries, and then
 * stores the subscription. A stored network-change subscription also starts the device network
 * receiver. For removeEventListener it drops the subscription keyed by the callback id found in
 * the data, and stops that receiver when the data names the network-change event. Failures and
 * successful removals are answered through the callback; a successful add sends no reply.
 */
package fox.core.event;

import android.content.Context;
import android.text.TextUtils;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;

import fox.core.cons.GlobalCode;
import fox.core.util.DeviceInfo;
import fox.core.util.LogHelper;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EventListenerNative implements INative {

    /**
     * 不带回调id，调用结果始终为失败
     *
     * @param action 操作名
     * @param data   事件数据
     * @param callback 回调
     */
    @Override
    @Deprecated
    public void call(String action, String data, ICallback callback) {
        handlerEventCallback(action, data, null, callback);
    }


    public void call(String action, String data, String callbackid, ICallback callback) throws YUParamsException {
        handlerEventCallback(action, data, callbackid, callback);
    }

    private void handlerEventCallback(String action, String data, String callbackid, ICallback callback) {
        // A null callback id or null data ends the call with code "2" before anything is parsed,
        // and the deprecated variant always arrives here with a null id.
        if (callbackid == null || data == null) {
            callback.run("2", "failed", "{}");
            return;
        }
        // The data is parsed once, up front, for both actions; the add branch below parses the
        // same text again as a JSONObject, but only to inspect isGlobal.
        EventObject object = GsonHelper.toJsonObject(data, EventObject.class);
        if ("addEventListener".equals(action)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // isGlobal is optional; when present it must be exactly "1" or "0", so "", "true"
                // or "2" get the bridge data-error code. When it is absent, the object keeps its
                // default of "1".
                if (jsonObject.has("isGlobal")) {
                    String global = JsonHelper.getString(jsonObject, "isGlobal", "");
                    if (TextUtils.isEmpty(global)) {
                        callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "{}");
                        return;
                    }
                    if (TextUtils.equals(global, "1") || TextUtils.equals(global, "0")) {

                    } else {
                        callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "{}");
                        return;
                    }

                }
            } catch (JSONException e) {
                callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "{}");
                return;
            }


            // The subscription is keyed by the callbackid argument of call, not by any id inside
            // the data, and the callback is attached so the bus can reach the page later.
            object.setCallbackid(callbackid);
            object.setCallback(callback);
            // A second registration under the same callback id is refused with the event-exists
            // code, and this check runs before the name is validated.
            if (YUEventBus.getInstance().isHasExistEvent(object)) {
                callback.run(GlobalCode.EventType.EVENT_HAS_EXIST, GlobalCode.EventType.getMsgByCode(GlobalCode.EventType.EVENT_HAS_EXIST), "{}");
                return;
            }


            if (!isValidEvent(object)) {
                //report error
                callback.run(GlobalCode.EventType.EVENT_NOT_SUPPORT, GlobalCode.EventType.getMsgByCode(GlobalCode.EventType.EVENT_NOT_SUPPORT), "{}");
                return;
            }
            boolean flag = YUEventBus.getInstance().addEventListener(object);

            LogHelper.info(getClass(), "addEventListener " + " action : " + action + " name " + object.getEventName() + " callbackId " + callbackid);
            if (flag) {
                // Only an accepted network-change subscription registers the device network
                // receiver; the other event types need no system listener.
                if (TextUtils.equals(object.getEventName(), YUEventType.NET_CHANGE.getEventName())) {
                    DeviceInfo.registerNetChangeRecver();
                }
            } else {
                callback.run("2", "failed", "{}");
            }

        } else if ("removeEventListener".equals(action)) {
            // Removal keys on the callbackid field parsed from the data, not on the callbackid
            // argument that was passed to call.
            String callbackId = object.getCallbackid();
            boolean flag = YUEventBus.getInstance().removeEventListener(callbackId);
            if (flag) {
                callback.run("0", "OK", "{}");

                if (TextUtils.equals(object.getEventName(), YUEventType.NET_CHANGE.getEventName())) {
                    DeviceInfo.unregisterNetChangeRecver();
                }
            } else {
                callback.run("2", "failed", "{}");
            }
        }
    }


    /**
     * Returns true only when the name equals the event name of some YUEventType constant; a null
     * object or an empty name gives false.
     */
    private boolean isValidEvent(EventObject eventObject) {
        boolean flag = false;
        if (eventObject == null || TextUtils.isEmpty(eventObject.getEventName())) {
            return flag;
        }

        for (int i = 0; i < YUEventType.values().length; i++) {
            YUEventType eventType = YUEventType.values()[i];
            if (eventObject.getEventName().equals(eventType.getEventName())) {
                flag = true;
                return flag;
            }
        }
        return flag;
    }


    @Override
    public void init(Context context) {

    }

}
