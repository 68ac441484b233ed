/*
 * Bridge endpoint registered with ARouter under a route path. call matches the action name
 * case-insensitively, dispatches it to a new FingerInfo, and answers through the ICallback as
 * code, message and JSON payload. Verification and update report later through IFingerCallBack
 * adapters, while the two support queries answer at once. An unknown action gets the
 * BRIDGE_EXCEPTION_ACTION code with an empty payload.
 */
package fox.core.finger.jsapi;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.cons.GlobalCode.BridgeCode;
import fox.core.cons.GlobalCode.FingerCode;
import fox.core.finger.IFingerCallBack;
import fox.core.finger.R;
import fox.core.finger.bean.FingerRecognizeBean;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.json.GsonHelper;

@Route(path = "/obnozo_finger/FingerNative")
public class FingerNative implements INative {
    private final Class TAG = FingerNative.class;

    /**
     * Needs no setup; all work happens in call.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void call(String action, String params, ICallback callback) {
        if ("fingerPrintVerification".equalsIgnoreCase(action)) {
            new FingerInfo().fingerPrintVerification(new IFingerCallBack() {
                @Override
                public void onSuccess(String code, String msg) {
                    LogHelper.info(TAG, " fingerPrintVerification onSuccess ");
                    // The payload carries status 0 with the success text, while code and msg are
                    // forwarded from the manager.
                    FingerRecognizeBean fingerRecognizeBean = new FingerRecognizeBean(0, FingerCode.getMsgByCode(FingerCode.FINGER_OK));
                    callback.run(code, msg, GsonHelper.toJsonString(fingerRecognizeBean));
                }

                @Override
                public void onFaild(String code, String msg) {
                    // Failures put status 1 and the manager's message in the payload and forward
                    // its code unchanged.
                    FingerRecognizeBean fingerRecognizeBean = new FingerRecognizeBean(1, msg);
                    LogHelper.info(TAG, " fingerPrintVerification onFaild code:" + code + " msg:" + msg);
                    callback.run(code, msg, GsonHelper.toJsonString(fingerRecognizeBean));
                }
            });
        } else if ("hasFingerPrint".equalsIgnoreCase(action)) {
            String fingerResult = new FingerInfo().hasFingerPrint();
            LogHelper.info(TAG, " hasFingerPrint onSuccess " + fingerResult);
            // Always reports FINGER_OK; whether hardware exists appears only in the payload's
            // hasFingerPrint field.
            callback.run(FingerCode.FINGER_OK, ResourseUtil.getStringById(R.string.support_finger), fingerResult);
        } else if ("updateTouchId".equalsIgnoreCase(action)) {
            new FingerInfo().updateTouchId(new IFingerCallBack() {
                @Override
                public void onSuccess(String code, String msg) {
                    // Success is sent as a fixed "0"/"OK" pair with an empty payload, ignoring the
                    // manager's code and message.
                    callback.run("0", "OK", "");
                }

                @Override
                public void onFaild(String code, String msg) {
                    callback.run(code, msg, "");
                }
            });
        }else if ("deviceBiometrics".equalsIgnoreCase(action)) {
            String fingerResult = new FingerInfo().deviceBiometrics();
            LogHelper.info(TAG, " deviceBiometrics onSuccess " + fingerResult);
            callback.run(BridgeCode.BRIDGE_CALL_SUCCESS, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_CALL_SUCCESS), fingerResult);
        } else {
            callback.run(BridgeCode.BRIDGE_EXCEPTION_ACTION, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
        }
    }

}
