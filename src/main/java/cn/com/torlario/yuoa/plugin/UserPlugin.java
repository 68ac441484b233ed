/*
 * Dispatches H5 calls by the offset string to user-session actions: logging out and restarting the
 * app, returning the cached login record with extra LoginUserInfo fields added, turning off stored
 * flags in that cached record, and opening the face photo capture screen. Every branch works on
 * the application context taken from the Platform singleton. Only the getUserInfo branch answers
 * through the callback. The static changeUserAvatar flag is set here, and this class never resets
 * it.
 */
package cn.com.torlario.yuoa.plugin;

import android.content.Context;
import android.content.Intent;

import cn.com.torlario.yuoa.login.LoginHelper;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.punch.PhotoCaptureActivity;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;

import fox.core.Platform;
import fox.core.plugin.H5Plugin;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPlugin implements H5Plugin {

    /**
     * Set to true when updateUserInfo receives the action changeUserAvatar; nothing in this class
     * sets it back to false.
     */
    public static boolean changeUserAvatar;

    public static final String NICKNAME = "UserPlugin";

    @Override
    public void call(String offset, String msg, ICallback callback) throws YUParamsException {
        final Context appContext = Platform.getInstance().getContext().getApplicationContext();
        if ("onLogout".equals(offset)) {
            // Stored user info is cleared before the restart so the restarted app begins without
            // it.
            LoginHelper.clearUserInfos(appContext);
            Platform.getInstance().reStartApp();
        } else if ("getUserInfo".equals(offset)) {
            final String user = LoginUserInfo.getUserLoginInfo(appContext);
            try {
                // If the cached string is not valid JSON, the exception is caught below and the
                // caller gets code "2" with empty data.
                JSONObject jUser = new JSONObject(user);
                jUser.put("loginname", LoginUserInfo.loginName);
                jUser.put("versionnum", LoginUserInfo.versionNum);
                jUser.put("tokenNum",LoginUserInfo.tokenNum);
                // YX_SID copies torlarioEnceyKey; optString yields an empty string when that key
                // is absent.
                jUser.put("YX_SID",jUser.optString("torlarioEnceyKey"));
                String torlarioId = jUser.optString("torlarioId");
                // Strips line feeds and carriage returns, so "ab\ncd\r" becomes "abcd".
                jUser.put("torlarioId",torlarioId.replaceAll("\\n","").replaceAll("\\r",""));
                callback.run("0","success",jUser.toString());
            } catch (Exception e) {
                e.printStackTrace();
                callback.run("2","get userinfo failed","");
            }
        } else if ("updateUserInfo".equals(offset)) {
            try {
                String user = LoginUserInfo.getUserLoginInfo(appContext);
                JSONObject crr = new JSONObject(user);
                JSONObject param = new JSONObject(msg);
                String action = param.optString("action");
                // Each close action sets its flag to "N"; any other action, changeUserAvatar
                // included, leaves the record as it was, but it is still written back below.
                if ("closePwdHand".equals(action)) {
                    crr.put("hasPwdHand", "N");
                } else if ("closePwdFacial".equals(action)) {
                    crr.put("hasPwdFacial", "N");
                } else if ("closePwdFingerprint".equals(action)) {
                    crr.put("hasPwdFingerprint", "N");
                }

                LoginUserInfo.cacheUserLoginInfo(appContext, crr.toString());
                if ("changeUserAvatar".equals(action)) {
                    changeUserAvatar = true;
                }
            } catch (JSONException e) {
                // A JSON error in either the cached record or msg skips the write-back and the
                // avatar flag, and no callback is made.
                e.printStackTrace();
            }
        } else if ("photoCapture".equals(offset)) {
            try {
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an activity.
                appContext.startActivity(new Intent(appContext, PhotoCaptureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public String getNickName() {
        return NICKNAME;
    }

}
