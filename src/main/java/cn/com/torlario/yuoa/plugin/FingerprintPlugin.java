/*
 * Serves the H5 plugin "touchIDPlugin", which has two actions. "touchid" asks the finger module to
 * run "updateTouchId". When that returns "0", it hashes the login name with MD5, wrapped in a
 * fixed prefix and suffix, and posts the hash to savePasswordFingerprint. On server success it
 * sets hasPwdFingerprint to "Y" in the cached login JSON and reports "0". "isSupportTouchOrFace"
 * reports "touch" when the device has a fingerprint and "" otherwise. Codes sent back to the page
 * are "0" for success, "2" for failure and "3" when the module returns "10006".
 */
package cn.com.torlario.yuoa.plugin;

import android.content.Context;

import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.utils.ItServiceUtil;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUModuleException;
import com.obnozo.framework.exception.YUParamsException;

import fox.core.Platform;
import fox.core.finger.FingerPrintManager;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.plugin.H5Plugin;
import fox.core.security.sign.MD5Util;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintPlugin implements H5Plugin {
    public static final String NICKNAME = "touchIDPlugin";
    @Override
    public void call(String action, String data, final ICallback callback) throws YUParamsException {
        final Context context = Platform.getInstance().getContext().getApplicationContext();
        if ("touchid".equals(action)) {
            try {
                // The module gets an empty JSON object "{}" as its parameters; its outcome comes
                // back through the anonymous callback below.
                ModuleRouterManager.finger("updateTouchId", new JSONObject().toString(), new ICallback() {
                    @Override
                    public void run(String resultCode, String errorMsg, Object result) {
                        if ("0".equals(resultCode)) {
                            String loginName = LoginUserInfo.getLoginName();
                            // The hash depends only on loginName, which only loadLocLoginInfo
                            // fills; while loginName is null, Java string concatenation puts the
                            // text "null" between the prefix and the suffix.
                            String pwdTemp = "YOUR_SALT_PREFIX"+loginName+"YOUR_SALT_SUFFIX";
                            try {
                                String encyPwd = MD5Util.digestMD5(pwdTemp.getBytes());
                                setFingerprint(context,encyPwd,callback);
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                                // Reports the module's own message and code, because the hashing
                                // step produced no message of its own.
                                callback.run("2",errorMsg+" "+resultCode,"");
                            }
                        }else if ("10006".equals(resultCode)){
                            // Module code "10006" is passed to the page as "3" with empty message
                            // and result.
                            callback.run("3","","");
                        }else {
                            callback.run("2",errorMsg+" "+resultCode,"");
                        }

                    }

                    // This inner callback returns null for both ids and false for isAHideWebView;
                    // it is only used for its run result.
                    @Override
                    public String getCallbackId() {
                        return null;
                    }

                    @Override
                    public String getWebViewId() {
                        return null;
                    }

                    @Override
                    public boolean isAHideWebView(String s) {
                        return false;
                    }


                });
            }  catch (YUParamsException e) {
                e.printStackTrace();
                callback.run("2","指纹验证失败","");
            } catch (YUModuleException e) {
                e.printStackTrace();
                callback.run("2","指纹验证失败","");
            }
        } else if ("isSupportTouchOrFace".equals(action)){
            try {
                FingerPrintManager manager = FingerPrintManager.getInstance();
                boolean flag = manager.hasFingerPrint();
                // A device with a fingerprint yields {"isSupport":"touch"} and one without yields
                // {"isSupport":""}; face support is never reported.
                String isSupport = flag?"touch":"";
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("isSupport",isSupport);
                callback.run("0","",jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Saves the fingerprint hash on the server and, on success, updates the stored login flag
     * before answering the page.
     */
    private void setFingerprint(final Context context,String encyPwd,final ICallback callback) {
        Map<String,Object> params = new HashMap<>();
        params.put("passwordFingerprint",encyPwd);
        String url = YUOAConfig.URL_BASE +"torlarioApp/TorlarioUser/savePasswordFingerprint";
        ItServiceUtil.INSTANCE.post2(url,params,new ItServiceUtil.OnRequestCallBack() {

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // The numeric errorCode is dropped; only the message reaches the page, with "" +
                // turning a null message into "null".
                callback.run("2",""+errorMsg,"");
            }

            @Override
            public void onSucceed(String results) {
                try {
                    try {
                        // Re-reads the stored JSON, sets the flag and caches it again, which
                        // rewrites both the stored copy and every parsed static field.
                        String userLoginInfo = LoginUserInfo.getUserLoginInfo(context);
                        JSONObject jsonObject = new JSONObject(userLoginInfo);
                        jsonObject.put("hasPwdFingerprint","Y");
                        LoginUserInfo.cacheUserLoginInfo(context, jsonObject.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success is reported even when the local JSON update above failed, because
                    // that JSONException is caught separately.
                    callback.run("0","指纹设置成功","");


                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public String getNickName() {

        return NICKNAME;
    }
}
