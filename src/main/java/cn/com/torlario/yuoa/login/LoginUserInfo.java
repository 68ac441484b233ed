/*
 * Keeps the signed-in user's profile in static fields that the whole app reads, filled either from
 * a fresh login JSON string or from the copy stored under the key userLoginInfo through SPUtils.
 * cacheUserLoginInfo stores the raw JSON first and then parses it into the fields.
 * loadLocLoginInfo reads that stored copy back and also fills loginName, versionNum and tokenNum.
 * The plugins read the stored JSON with getUserLoginInfo, set one flag and pass it back to
 * cacheUserLoginInfo. Because every field is static, readers see whatever the most recent load or
 * cache call left.
 */
package cn.com.torlario.yuoa.login;

import android.content.Context;
import android.text.TextUtils;

import cn.com.torlario.yuoa.utils.DESUtil;
import cn.com.torlario.yuoa.utils.DeviceUtil;
import cn.com.torlario.yuoa.utils.GtPushUtil;
import cn.com.torlario.yuoa.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置 用户信息
 */

public class LoginUserInfo {
    /**
     * The hasPwd* and isFirstLogin values are strings copied from the login JSON, and are "" when
     * the key is absent; the plugins write "Y" after a successful setup.
     */
    public static String  hasPwdHand; //手势密码
    public static String  isFirstLogin;// 是否 初次登录
    public static String  userNo;// 员工编号
    public static String  torlarioEnceyKey;
    public static String  hasPwdFacial;// 是否 设置 人脸识别 密码
    public static String  torlarioId;
    public static String  hasPwdFingerprint;// 是否设置了 指纹密码
    public static String  userName;
    public static String  loginName;
    public static String versionNum;
    /**
     * Set only by loadLocLoginInfo, so it stays null until that method has run.
     */
    public static String tokenNum; // 推送 clientId，为空时用设备号
    /**
     * YX_SEID and YX_SDID start as "" and are replaced only by cacheUserLoginInfo;
     * loadLocLoginInfo does not reload them.
     */
    public static  String YX_SEID = "";
    public static  String YX_SDID = "";
    /**
     * Nothing in this class assigns userAvatar; GesLockPlugin reads it directly when drawing the
     * avatar.
     */
    public static String userAvatar;




    public static String getHasPwdHand() {
        return hasPwdHand;
    }

    public static void setHasPwdHand(String hasPwdHand) {
        LoginUserInfo.hasPwdHand = hasPwdHand;

    }

    public static String getIsFirstLogin() {
        return isFirstLogin;
    }

    public static void setIsFirstLogin(String isFirstLogin) {
        LoginUserInfo.isFirstLogin = isFirstLogin;
    }

    public static String getUserNo() {
        return userNo;
    }

    public static void setUserNo(String userNo) {
        LoginUserInfo.userNo = userNo;
    }

    public static String getTorlarioEnceyKey() {
        return torlarioEnceyKey;
    }

    public static void setTorlarioEnceyKey(String torlarioEnceyKey) {
        LoginUserInfo.torlarioEnceyKey = torlarioEnceyKey;
    }

    public static String getHasPwdFacial() {
        return hasPwdFacial;
    }

    public static void setHasPwdFacial(String hasPwdFacial) {

        LoginUserInfo.hasPwdFacial = hasPwdFacial;
    }

    public static String getTorlarioId() {
        return torlarioId;
    }

    public static void setTorlarioId(String torlarioId) {
        LoginUserInfo.torlarioId = torlarioId;
    }

    public static String getHasPwdFingerprint() {
        return hasPwdFingerprint;
    }

    public static void setHasPwdFingerprint(String hasPwdFingerprint) {
        LoginUserInfo.hasPwdFingerprint = hasPwdFingerprint;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        LoginUserInfo.userName = userName;
    }

    public static String getLoginName(){
        return loginName;
    }

    public static void setLoginName(String loginName){
        LoginUserInfo.loginName = loginName;
    }

    public static String getVersionNum() {
        return versionNum;
    }

    public static void setVersionNum(String versionNum) {
        LoginUserInfo.versionNum = versionNum;
    }



    /**
     * 登录后 缓存登录用户信息
     * @param context
     * @param userLoginInfo
     */
    public static void cacheUserLoginInfo(Context context,String userLoginInfo){
        // A null or empty string skips both storing and parsing, so the previous fields stay as
        // they were.
        if(!TextUtils.isEmpty(userLoginInfo)){
            // The raw string is stored before parsing, so malformed JSON is still persisted and
            // will later fail inside loadLocLoginInfo's catch.
            SPUtils.put(context,"userLoginInfo",userLoginInfo);
            try {
                JSONObject obj = new JSONObject(userLoginInfo);
                // optString returns "" for a missing key, so absent values become empty strings
                // rather than null; loginName, versionNum and tokenNum are not touched here.
                hasPwdHand = obj.optString("hasPwdHand");
                isFirstLogin = obj.optString("isFirstLogin");
                userNo = obj.optString("userNo");
                torlarioEnceyKey = obj.optString("torlarioEnceyKey");
                hasPwdFacial = obj.optString("hasPwdFacial");
                torlarioId = obj.optString("torlarioId");
                hasPwdFingerprint = obj.optString("hasPwdFingerprint");
                userName = obj.optString("userName");
                YX_SEID = obj.optString("YX_SEID");
                YX_SDID = obj.optString("YX_SDID");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Falls back to "{}" when nothing is stored, so callers can always build a JSONObject from the
     * result.
     */
    public static String getUserLoginInfo(Context context) {
// 获取 当前 用户信息
        return (String) SPUtils.get(context, "userLoginInfo", new JSONObject().toString());
    }

    /**
     * 加载 本地缓存的 用户信息
     * @param context
     */
    public static void loadLocLoginInfo(Context context){
        try {
            // The "{}" default is not empty, so on a first run the branch below still runs,
            // setting the fields to "" and computing tokenNum.
            String userLoginInfo  = (String) SPUtils.get(context, "userLoginInfo", new JSONObject().toString());

            if(!TextUtils.isEmpty(userLoginInfo)){
                JSONObject obj = new JSONObject(userLoginInfo);
                hasPwdHand = obj.optString("hasPwdHand");
                isFirstLogin = obj.optString("isFirstLogin");
                userNo = obj.optString("userNo");
                torlarioEnceyKey = obj.optString("torlarioEnceyKey");
                hasPwdFacial = obj.optString("hasPwdFacial");
                torlarioId = obj.optString("torlarioId");
                hasPwdFingerprint = obj.optString("hasPwdFingerprint");
                userName = obj.optString("userName");

                // loginName is filled at most once per process, from the separately stored
                // "userName" entry decrypted with DESUtil; if decryption throws it stays null and
                // the next load tries again.
                if(loginName == null){
                    String userNameEncode  = (String) SPUtils.get(context, "userName", "");
                    if (!TextUtils.isEmpty(userNameEncode)){
                        String mUserName = null;
                        try {
                            mUserName = DESUtil.decrypt(userNameEncode,"YOUR_DES_KEY");
                            loginName = mUserName;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // versionNum and tokenNum are recomputed on every load, unlike loginName.
                versionNum = LoginHelper.getVersionName(context);
                String clientModuleId = GtPushUtil.getClientId(context);
                String uuid = DeviceUtil.getDeviceID(context);
                // The push client id is used when present; otherwise the device id gets a prefix,
                // so an empty client id with device id "abc" gives "TORLARIO_abc".
                tokenNum = TextUtils.isEmpty(clientModuleId) ? "TORLARIO_"+uuid:clientModuleId;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }






}
