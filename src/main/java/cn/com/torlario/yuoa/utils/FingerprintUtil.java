/*
 * Runs a fingerprint check through the module router and, when it succeeds, saves a derived value
 * for the current login to the server. A menu click on the dialog built in showFingerprintDialog
 * calls openFringertprint. That method passes the check request and a callback to
 * ModuleRouterManager.finger. A "0" result makes the callback hash a fixed prefix, the login name
 * and a fixed suffix with MD5, then hand the digest to setFingerprint, which posts it through
 * ItServiceUtil.post2. Failures show a toast.
 */
package cn.com.torlario.yuoa.utils;

import android.content.Context;

import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.view.actionsheet.InfoDialog2;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUModuleException;
import com.obnozo.framework.exception.YUParamsException;

import fox.core.interfaces.ModuleRouterManager;
import fox.core.security.sign.MD5Util;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FingerprintUtil {

    public void showFingerprintDialog(final Context context) {
        InfoDialog2 builder = new InfoDialog2(context).builder();
        // Any menu position starts the fingerprint check; the clicked position is not used.
        builder.setOnMenuClickListener(new InfoDialog2.OnMenuClickListener() {
            @Override
            public void onClick(int position) {
                openFringertprint(context);
            }
        });
    }

    public void openFringertprint(final Context context) {
        try {
            // The array holds the action name, an empty JSON object string and the callback; it is
            // unpacked in the same order for the router call.
            Object[] params = {"fingerPrintVerification", new JSONObject().toString(), new ICallback() {
                @Override
                public String getCallbackId() {
                    return null;
                }

                @Override
                public String getWebViewId() {
                    return null;
                }


                @Override
                public boolean isAHideWebView(String url) {
                    return false;
                }

                @Override
                public void run(final String result, final String msg, Object value) {
                    // Only the exact string "0" counts as success; any other result shows the
                    // returned message followed by the result code.
                    if ("0".equals(result)) {
                        String secreKey = "YOUR_SALT_PREFIX";
                        String loginName = LoginUserInfo.getLoginName();
                        // The digest depends only on the login name between two fixed strings, so
                        // the same user always produces the same value.
                        String rawInfo = secreKey + loginName + "YOUR_SALT_SUFFIX";
                        try {
                            String sign = MD5Util.digestMD5(rawInfo.getBytes());
                            setFingerprint(context, sign);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showToast(context, msg + " " + result);
                    }
                }
            }};
            // Errors from the router call in its parameter or module stage are caught below and
            // shown as a generic failure toast.
            ModuleRouterManager.finger((String) params[0], (String) params[1], (ICallback) params[2]);
        } catch (YUParamsException e) {
            e.printStackTrace();
            ToastUtil.showToast(context, "指纹验证失败");
        } catch (YUModuleException e) {
            e.printStackTrace();
            ToastUtil.showToast(context, "指纹验证失败");
        }
    }

    private void setFingerprint(final Context context, String sign) {

        Map<String, Object> param = new HashMap<>();
        param.put("passwordFingerprint", sign);

        // post2 adds the login fields, encrypts the map and unwraps the response, so only the
        // digest is put in the map here.
        final String url = YUOAConfig.URL_BASE + "torlarioApp/TorlarioUser/savePasswordFingerprint";

        ItServiceUtil.INSTANCE.post2(url, param, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onSucceed(String data) {
                ToastUtil.showToast(context, "指纹设置成功");
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtil.showToast(context, msg);
            }
        });
    }

}
