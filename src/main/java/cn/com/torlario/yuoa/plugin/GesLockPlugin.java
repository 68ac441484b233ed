/*
 * Serves the H5 plugin "GesLockPlugin" for setting a gesture password through the
 * GestureLockManager singleton. "setGesLock" registers a result callback and then opens the setup
 * screen for the current login name. When a gesture is captured, its MD5 hash is posted to
 * updatePasswordHand. On success, hasPwdHand becomes "Y" in the cached login JSON, the page gets
 * "0" and the screen is hidden. The page gets "3" when the user taps "next" and "2" on failures.
 */
package cn.com.torlario.yuoa.plugin;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.applet.util.ImageLoadUtil;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.LogUtil;
import cn.com.torlario.yuoa.utils.ToastUtil;

import com.daldara.geslock.GestureLockManager;
import com.daldara.geslock.listener.OnGesLockCallBack;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;

import fox.core.Platform;
import fox.core.plugin.H5Plugin;
import fox.core.security.sign.MD5Util;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GesLockPlugin implements H5Plugin {
    public static final String NICKNAME = "GesLockPlugin";
    @Override
    public void call(String action, String params, final ICallback callback) throws YUParamsException {
          final  Context context = Platform.getInstance().getContext().getApplicationContext();
        if ("setGesLock".equals(action)){
            // The callback is registered before set() opens the screen, so results from that
            // screen reach this call's page; as the manager is a singleton, a later call replaces
            // this callback.
            GestureLockManager.getInstance().setResultCallBack(new OnGesLockCallBack() {
                @Override
                public void onClick(View v, String atcion) {
                    LogUtil.e("onClick atcion="+atcion);
                    // Only "next" is handled, by hiding the screen and sending "3"; any other
                    // action is only logged.
                    if ("next".equals(atcion)){
                        GestureLockManager.getInstance().hide(context);
                        callback.run("3","手势密码设置取消","");
                    }
                }

                @Override
                public void onResult(int statu, String msg) {
                    if (0 == statu){
                        try {
                            // Status 0 means a gesture was captured in msg; only its MD5 hash
                            // leaves this method.
                            String encyPwd = MD5Util.digestMD5(msg.getBytes());
                            setGesLock(context,encyPwd,callback);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // The status is appended to the message, so status 1 gives "手势密码设置失败1".
                        callback.run("2","手势密码设置失败"+statu,"");
                    }
                }

                @Override
                public void onLoadIcon(ImageView imgView) {
                    if (null!=imgView){
                        // Draws LoginUserInfo.userAvatar, falling back to the default avatar
                        // resource; a null view is skipped.
                        ImageLoadUtil.loadAvatar(context,imgView,LoginUserInfo.userAvatar,R.mipmap.default_avatar);
                    }

                }

            });
            String loginName = LoginUserInfo.getLoginName();

            // Opens the setup screen for loginName with a prompt text and an empty fourth
            // argument; results arrive through the callback above.
            GestureLockManager.getInstance().set(context,loginName,"请输入手势密码","");

        }
    }

    private void setGesLock(final Context context,String encyPwd,final ICallback callback) {
        Map<String,Object> mParams = new HashMap<>();
        mParams.put("passwordHand",encyPwd);
        String url = YUOAConfig.URL_BASE+"torlarioApp/TorlarioUser/updatePasswordHand";
        ItServiceUtil.INSTANCE.post2(url, mParams, new ItServiceUtil.OnRequestCallBack() {

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // On failure a toast shows the error and the page gets "2", but the gesture screen
                // is not hidden.
                ToastUtil.showToast(context, errorMsg);
                callback.run("2",""+errorMsg,"");
            }

            @Override
            public void onSucceed(String results) {
                try {
                    try {
                        // Reads the stored JSON, sets hasPwdHand to "Y" and caches it again so the
                        // stored copy and the static fields agree.
                        String userLoginInfo = LoginUserInfo.getUserLoginInfo(context);
                        JSONObject jsonObject = new JSONObject(userLoginInfo);
                        jsonObject.put("hasPwdHand","Y");
                        LoginUserInfo.cacheUserLoginInfo(context, jsonObject.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The page is answered before the screen is hidden; if either call throws, the
                    // catch below sends "2".
                    callback.run("0","手势设置成功","");
                    GestureLockManager.getInstance().hide(context);

                }catch (Exception e) {
                    e.printStackTrace();
                    callback.run("2","手势设置失败","");
                }
            }
        });
    }

    @Override
    public String getNickName() {

        return NICKNAME;
    }
}
