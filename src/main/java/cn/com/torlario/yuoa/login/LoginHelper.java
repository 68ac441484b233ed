/*
 * Picks the login method to show (password, gesture or fingerprint) and runs the login request.
 * checkUserLoginInfo reads the saved login record through SPUtils, sets the static gesture and
 * fingerprint flags, and opens the matching verifier. The gesture and fingerprint callbacks turn
 * their input into an MD5 value and pass it to toLogin with a type code: 0 is the branch that
 * stores a typed password, 1 is gesture, 2 is fingerprint. On success toLogin replaces the stored
 * user data, may start gesture setup, and then goes to HomeActivity, which also fires the older
 * login request in toLoginOld. loginUserName and the has-flags are static, so every instance sees
 * whatever the last checkUserLoginInfo or successful toLogin wrote.
 */
package cn.com.torlario.yuoa.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.applet.util.ImageLoadUtil;
import cn.com.torlario.yuoa.utils.DESUtil;
import cn.com.torlario.yuoa.utils.DeviceUtil;
import cn.com.torlario.yuoa.utils.GtPushUtil;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.LogUtil;
import cn.com.torlario.yuoa.utils.SPUtils;
import cn.com.torlario.yuoa.utils.ToastUtil;
import cn.com.torlario.yuoa.view.actionsheet.BottomDialog;
import cn.com.torlario.yuoa.view.actionsheet.InfoDialog;
import cn.com.torlario.yuoa.view.loading.LoadingDialog;

import com.daldara.geslock.GestureLockManager;
import com.daldara.geslock.listener.OnGesLockCallBack;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUModuleException;
import com.obnozo.framework.exception.YUParamsException;

import fox.core.Platform;
import fox.core.finger.FingerPrintManager;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.security.sign.MD5Util;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户登录相关处理 保存用户信息
 */
public class LoginHelper {

    /**
     * DES key that DESUtil uses to encrypt the saved user name and, when remembered, the password.
     * Values already stored under one key would no longer decrypt correctly if it changed.
     */
    public static String mKey = "YOUR_DES_KEY";
    /**
     * Static, so the name set by checkUserLoginInfo or a successful toLogin is shared by every
     * instance and by the static getUserInfo and clearUserInfos, which use it to build the
     * per-user avatar key.
     */
    private static String loginUserName = "";

    /**
     * 是否在登录中
     */
    private boolean isLogining = false;
    /**
     * Only one loading dialog is kept. toLogin dismisses the old one before replacing it, and
     * destroy dismisses and drops it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Set by checkUserLoginInfo. The bottom dialog's item handler toggles these panels, so that
     * method must have run first or they are null.
     */
    private RelativeLayout mFingerView;
    private RelativeLayout mPwdView;
    /**
     * Public static flag. showSetFingerprint sets it true only when showFingerprintTimes is below
     * 4 and a fingerprint is enrolled. Nothing here resets it when the count is 4 or more.
     */
    public static boolean showFingerprintTips = false;
    /**
     * Filled from the saved record's Y/N fields. Any value other than exactly "Y", including a
     * missing field, gives false.
     */
    private static boolean isHasPwdHand;
    private static boolean isHasPwdFingerprint;
    private static boolean isHasPwdFacial;

    /**
     * 根据用户保存的信息显示对应的登录方式
     */
    public void checkUserLoginInfo(final Context context, TextView tv_login_title, RelativeLayout rl_fingerprint, RelativeLayout rl_pwd_login, ImageView iv_avatar, String userName, TextView torlarioUrl) {

        try {

            // Kept so the bottom dialog can later switch between the fingerprint and password
            // panels.
            mFingerView = rl_fingerprint;
            mPwdView = rl_pwd_login;
            loginUserName = userName;
            // The saved record is a JSON string. An empty value means no saved login, so the
            // layout is left as it is.
            String userLoginInfo = (String) SPUtils.get(context, "userLoginInfo", "");//保存的登录信息
            if (TextUtils.isEmpty(userLoginInfo)) return;

            /**保存有登录过的用户信息则显示原先的登录界面*/
            JSONObject uinfo = new JSONObject(userLoginInfo);
            // optString returns "" for absent keys, so the equals checks below never see null.
            String has_pwd_hand = uinfo.optString("hasPwdHand");
            String isFirstLogin = uinfo.optString("isFirstLogin");
            String userNo = uinfo.optString("userNo");
            String torlarioEnceyKey = uinfo.optString("torlarioEnceyKey");
            String has_pwd_facial = uinfo.optString("hasPwdFacial");
            String torlarioId = uinfo.optString("torlarioId");
            String has_pwd_fingerprint = uinfo.optString("hasPwdFingerprint");
            String userName1 = uinfo.optString("userName");

            //首次登录
            if (isFirstLogin.equals("Y")) {

                // No quick login can exist yet on first login, so only the title is hidden. The
                // return comes before the flags are set, so the static flags keep their previous
                // values.
                tv_login_title.setVisibility(View.GONE);
                return;
            }
            if (has_pwd_hand.equals("Y")) {
                isHasPwdHand = true;
            } else {
                isHasPwdHand = false;
            }

            if (has_pwd_fingerprint.equals("Y")) {
                isHasPwdFingerprint = true;
            } else {
                isHasPwdFingerprint = false;
            }

            if (has_pwd_facial.equals("Y")) {
                isHasPwdFacial = true;
            } else {
                isHasPwdFacial = false;
            }

            /**手势密码或者指纹登陆*/
            if (isHasPwdFingerprint || isHasPwdHand) {
                // Fingerprint wins when both are enabled. For example, hasPwdHand=Y with
                // hasPwdFingerprint=Y shows the fingerprint panel and starts the fingerprint check
                // instead of the gesture view.
                tv_login_title.setVisibility(View.VISIBLE);
                if (isHasPwdFingerprint) {
                    mFingerView.setVisibility(View.VISIBLE);
                    mPwdView.setVisibility(View.GONE);
                    openFingerprintView(context);
                } else if (isHasPwdHand) {
                    openGesLockView(context);
                }
            } else {
                // With neither quick method enabled, only the password panel shows and the extra
                // URL view is hidden too.
                tv_login_title.setVisibility(View.GONE);
                mFingerView.setVisibility(View.GONE);
                mPwdView.setVisibility(View.VISIBLE);
                torlarioUrl.setVisibility(View.GONE);
            }

            // Tapping the avatar always retries fingerprint verification, whatever the flags say.
            // The listener is only installed when no early return or exception happened above.
            iv_avatar.setOnClickListener((v) -> {
                openFingerprintView(context);
            });
        } catch (Exception e) {
            // A JSON error leaves the views in whatever state they had reached; the exception is
            // only printed.
            e.printStackTrace();
        }
    }

    /**
     * 打开手势登录视图
     */
    public void openGesLockView(final Context context) {
        // The gesture manager holds one result callback, so this replaces the one openGesLock may
        // have installed. It must be set before verify so that results reach toLogin.
        GestureLockManager.getInstance().setResultCallBack(new OnGesLockCallBack() {

            @Override
            public void onClick(View v, String tag) {
                // The "more" button opens the alternative-login sheet over the top activity with
                // the "ges" toggle, which finishes that activity after a choice.
                if ("more".equals(tag)) {//其他方式登录
                    showBottomDialog(context, Platform.getInstance().getTopRecordActivity(), "ges");
                }
            }

            @Override
            public void onResult(int type, String data) {

                // Only type 1 is treated as a finished verification. The pattern string is
                // MD5-hashed and sent as the password with passwordtype 1.
                if (type == 1) {
                    try {
                        String pwd1 = MD5Util.digestMD5(data.getBytes());

                        if (!TextUtils.isEmpty(pwd1)) {
                            toLogin(context, loginUserName, pwd1, 1);
                        }
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadIcon(ImageView iv_icon) {
                if (iv_icon != null) {
                    // Uses the avatar URL that getUserInfo cached, with the default image while it
                    // is empty.
                    ImageLoadUtil.loadAvatar(context, iv_icon, LoginUserInfo.userAvatar, R.mipmap.default_avatar);
                }
            }
        });

        // Verifies for the name stored by checkUserLoginInfo. If that name is still empty, toLogin
        // rejects the result with the empty-name toast.
        GestureLockManager.getInstance().verify(context, "", loginUserName, "请输入手势密码", "");

    }

    /**
     * 打开指纹验证
     */
    public void openFingerprintView(final Context context) {
        // No options are passed; the fingerprint module receives an empty JSON object.
        JSONObject para = new JSONObject();

        try {
            ModuleRouterManager.finger("fingerPrintVerification", para.toString(), new ICallback() {

                @Override
                public void run(String status, String callbackId, Object result) {
                    // Status "0" means the fingerprint matched. The password is then built only
                    // from the user name between a fixed prefix and suffix and MD5-hashed, so one
                    // user always produces the same value, sent with passwordtype 2.
                    if ("0".equals(status)) {

                        String pws = "YOUR_SALT_PREFIX" + loginUserName + "YOUR_SALT_SUFFIX";
                        try {
                            String pwdmd5 = MD5Util.digestMD5(pws.getBytes());
                            toLogin(context, loginUserName, pwdmd5, 2);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Other failures show the raw callback id and status as a toast.
                        if (!"10006".equals(status)) {//不是设备不支持指纹
                            Toast.makeText(context, callbackId + " " + status, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public String getWebViewId() {
                    // A null id and false hidden flag: this callback is not tied to any web view.
                    return null;
                }

                @Override
                public String getCallbackId() {
                    return null;
                }

                @Override
                public boolean isAHideWebView(String s) {
                    return false;
                }
            });
        } catch (YUParamsException e) {
            // Both router exceptions end the attempt with the same toast; nothing is retried.
            e.printStackTrace();
            Toast.makeText(context, "指纹验证失败", Toast.LENGTH_SHORT).show();
        } catch (YUModuleException e) {
            e.printStackTrace();
            Toast.makeText(context, "指纹验证失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 登录操作
     */
    public void toLogin(final Context context, String loginName, String loginPwd, final int loginType) {
        // An empty name or password stops the call before any dialog shows or any request is sent.
        if (TextUtils.isEmpty(loginName)) {
            ToastUtil.showToast(context, "用户名不能为空");
            return;
        }
        if (TextUtils.isEmpty(loginPwd)) {
            ToastUtil.showToast(context, "密码不能为空");
            return;
        }
        // The old dialog is dismissed before the field is overwritten, so no visible dialog loses
        // its only reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(context).setMessage("拼命加载中,请稍后...");

        // context must be an Activity or this cast throws ClassCastException. The dialog shows
        // only while that activity is not finishing.
        Activity activity = (Activity) context;
        if (activity != null && !activity.isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.show();
        }
        /**登录状态下不登录*/
        if (isLogining) {
            return;
        }
        // The busy flag is checked after the dialog is shown. A second call during a pending
        // request therefore shows a dialog but sends nothing. Both callbacks reset the flag.
        isLogining = true;
        Map<String, Object> params = new HashMap<>();
        params.put("loginname", loginName);
        params.put("password", loginPwd);
        // The type is sent as text, for example 1 becomes "1".
        params.put("passwordtype", "" + loginType);
        // addExtParams also writes the version and token into LoginUserInfo.
        addExtParams(context, params);

        ItServiceUtil.INSTANCE.postLogin("/main/torlarioLogin", params, new ItServiceUtil.OnRequestCallBack() {

            @Override
            public void onSucceed(String data) {
                // Wipes the saved record, the remembered password and the avatar URL before the
                // new response is saved. The avatar key uses loginUserName before it is reassigned
                // below, so it is the previous user's key that gets cleared.
                clearUserInfo(context);//清空现在的用户信息
                try {

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // Only type 0 writes the stored name and password, both DES-encrypted with
                    // mKey. After gesture or fingerprint login the remembered password stays
                    // cleared by clearUserInfo.
                    if (loginType == 0) {
                        if (LoginActivity.isRememberPwd == true) {//记住密码
                            SPUtils.put(context, "isRememberPwd", true);
                            String pwd1 = DESUtil.encrypt(loginPwd, mKey);
                            SPUtils.put(context, "userPwd", pwd1);
                        } else {//不记住密码
                            SPUtils.put(context, "isRememberPwd", false);
                            SPUtils.put(context, "userPwd", "");
                        }
                        String name = DESUtil.encrypt(loginName, mKey);
                        SPUtils.put(context, "userName", name);

                    } else if (loginType == 1) {
                        // Gesture login closes the gesture overlay; fingerprint login has nothing
                        // to hide.
                        GestureLockManager.getInstance().hide(context);
                    }

                    loginUserName = loginName;
                    LoginUserInfo.loginName = loginUserName;
                    // The whole response body becomes the saved record that checkUserLoginInfo
                    // reads on the next launch.
                    LoginUserInfo.cacheUserLoginInfo(context, data);

                    if (loginType == 0) {

                        // Only type 0 reads the first-login and fingerprint-tip fields. On first
                        // login, gesture setup opens and toHomePage runs later from openGesLock or
                        // setGesLock.
                        JSONObject jo = new JSONObject(data);
                        String isFirstLogin = jo.optString("isFirstLogin");
                        showSetFingerprint(jo);

                        //首次登陆设置手势密码
                        if (!TextUtils.isEmpty(isFirstLogin) && "Y".equals(isFirstLogin)) {
                            ToastUtil.showToast(context, "首次登录,请设置手势密码");
                            openGesLock(context);
                        } else {
                            toHomePage(context);
                        }
                    } else {
                        toHomePage(context);
                    }
                } catch (Exception e) {
                    // A parse failure after the record was cleared leaves the user on the login
                    // screen with a toast; isLogining is still reset below.
                    e.printStackTrace();
                    ToastUtil.showToast(context, "登录出错");
                }
                isLogining = false;
            }

            @Override
            public void onFailed(int resultCode, String errorInfo) {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Every failure also refreshes the gesture view with a retry prompt, whichever
                    // login type was used.
                    ToastUtil.showToast(context, errorInfo);
                    //登陆失败需要再次输入手势
                    GestureLockManager.getInstance().refresh(context, "手势解锁失败，请再次输入", true);
                    isLogining = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
     * 显示设置指纹弹窗
     * */
    private void showSetFingerprint(JSONObject jo) {
        try {
            String times = jo.optString("showFingerprintTimes");
            // A missing field gives "", which makes parseInt throw and leaves showFingerprintTips
            // unchanged.
            int showTime = Integer.parseInt(times);
            // For example, "2" with an enrolled fingerprint sets the flag true, "2" without one
            // sets it false, and "4" or more leaves it as it was.
            if (showTime < 4) {
                showFingerprintTips = true;//showTime < 4 时，需要显示提示窗
                if (!FingerPrintManager.getInstance().hasFingerPrint()) {
                    showFingerprintTips = false;
                } else {
                    showFingerprintTips = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 跳转到首页
     * */
    private void toHomePage(final Context context) {
        //执行完登录操作，关闭当前登录界面进入主页
        Activity act = (Activity) context;
        // Starts HomeActivity and finishes the login activity, so context must be an Activity. The
        // older login request then runs and only updates the saved record.
        Intent intent = new Intent(context, HomeActivity.class);
        act.startActivity(intent);
        act.finish();
        toLoginOld(context);
    }

    /*
     * 附加一些参数
     * */
    private void addExtParams(final Context context, Map<String, Object> params) {
        // When the push client id is empty, a token is built from the device id, for example
        // device id abc gives TORLARIO_abc.
        String clientId = GtPushUtil.getClientId(context);

        String yuDeviceId = DeviceUtil.getDeviceID(context);
        if (TextUtils.isEmpty(clientId)) {
            clientId = "TORLARIO_" + yuDeviceId;
        }
        //用户的唯一标志deviceToken
        params.put("tokenNum", clientId);
        //用户设备机型的标志deviceType
        params.put("deviceType", "Android");
        params.put("model", Build.MODEL);
        params.put("version", Build.VERSION.RELEASE);
        params.put("appVersion", getVersionName(context));
        // getVersionName runs twice here; both calls read the same installed versionName.
        LoginUserInfo.versionNum = getVersionName(context);
        LoginUserInfo.tokenNum = clientId;
    }

    /**
     * 登录后需要获取用户信息
     */
    public static void getUserInfo(final Context context) {
        // An empty encryption-key field means LoginUserInfo has no data in memory, so the saved
        // record is loaded first.
        if (TextUtils.isEmpty(LoginUserInfo.torlarioEnceyKey)) {
            LoginUserInfo.loadLocLoginInfo(context);
        }
        // Looper.myLooper() is null on a thread without a looper, which would make this Handler
        // fail. The call therefore belongs on a looper thread, and the request waits one second.
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(() -> {
            String url = YUOAConfig.URL_BASE + "torlarioApp/TorlarioUser/getTorlarioUserDetail";
            Map<String, Object> params = new HashMap<>();
            ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {

                @Override
                public void onSucceed(String data) {
                    try {
                        // Reset first, so a response without a usable first entry leaves the
                        // avatar empty.
                        LoginUserInfo.userAvatar = "";
                        JSONObject jo = new JSONObject(data);
                        JSONArray jarr = jo.optJSONArray("headPortraitList");
                        if (jarr != null && jarr.length() > 0) {
                            // Only the first headPortraitList entry is used. Its relative filePath
                            // is prefixed with URL_FILE.
                            JSONObject javo = jarr.optJSONObject(0);
                            if (javo == null) return;
                            String imgPath = javo.optString("filePath");
                            if (!TextUtils.isEmpty(imgPath)) {
                                imgPath = YUOAConfig.URL_FILE + imgPath;
                                // The key is loginUserName plus "userAvatarUrl", using the name
                                // current when the response arrives; clearUserInfo and
                                // clearUserInfos build the same key.
                                SPUtils.put(context.getApplicationContext(), loginUserName + "userAvatarUrl", imgPath);
                                if (!TextUtils.isEmpty(imgPath)) {
                                    LoginUserInfo.userAvatar = imgPath;
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int resultCode, String errorInfo) {
                    LogUtil.e("获取用户信息失败 " + errorInfo + " " + resultCode);
                }
            });
        }, 1000);

    }

    /**
     * 获得版本号
     *
     * @return
     */
    public static String getVersionName(Context context) {
        // Returns "" when the package lookup fails.
        String versionName = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 底部弹窗
     */
    public void showBottomDialog(final Context context, Activity activity, String toggle) {
        // The given Activity is preferred as the dialog's context; otherwise the plain context is
        // used.
        BottomDialog bottomDialog;
        if (activity != null) {
            bottomDialog = new BottomDialog(activity).builder();
        } else {
            bottomDialog = new BottomDialog(context).builder();
        }

        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(true);
        BottomDialog finalBottomDialog = bottomDialog;

        // The toggle names the method on screen. Options the user has not enabled are passed as
        // empty strings in their slot.
        if ("finger".equals(toggle)) {
            if (isHasPwdHand) {
                bottomDialog.setItemsTitle("手势登录", "账号密码登录", "");
            } else {
                bottomDialog.setItemsTitle("", "账号密码登录", "");
            }

        } else if ("ges".equals(toggle)) {
            if (isHasPwdFingerprint) {
                bottomDialog.setItemsTitle("指纹登录", "账号密码登录", "");
            } else {
                bottomDialog.setItemsTitle("", "账号密码登录", "");
            }
        } else if ("pwd".equals(toggle)) {
            // For "pwd": without fingerprint only gesture is offered, even if no gesture is saved;
            // fingerprint without gesture offers fingerprint only; both enabled offers both.
            if (!isHasPwdFingerprint) {
                bottomDialog.setItemsTitle("", "手势登录", "");
            } else if (!isHasPwdHand) {
                bottomDialog.setItemsTitle("指纹登录", "", "");
            } else {
                bottomDialog.setItemsTitle("指纹登录", "手势登录", "");
            }
        } else {
            bottomDialog.setItemsTitle("指纹登录", "手势登录", "");
        }
        // Items are matched by their displayed text, so the titles above and these comparisons
        // must change together.
        bottomDialog.setOnItemClickListener((position, contents) -> {
            if ("指纹登录".equals(contents)) {
                // Relies on the panels stored by checkUserLoginInfo.
                mFingerView.setVisibility(View.VISIBLE);
                mPwdView.setVisibility(View.GONE);
                openFingerprintView(context);
            } else if ("手势登录".equals(contents)) {
                mFingerView.setVisibility(View.GONE);
                mPwdView.setVisibility(View.VISIBLE);
                openGesLockView(context);
            } else if ("账号密码登录".equals(contents)) {
                mFingerView.setVisibility(View.GONE);
                mPwdView.setVisibility(View.VISIBLE);
            }

            finalBottomDialog.dismiss();
            // After any choice the given activity is finished, for example the top activity
            // captured when the gesture sheet was opened.
            if (activity != null) {
                activity.finish();
            }
        });

        bottomDialog.show();
    }

    /**
     * 信息弹窗
     */
    public void showInfoDialog(Context context) {
        InfoDialog infoDialog;

        infoDialog = new InfoDialog(context).builder();

    }

    /**
     * Clears the saved record, the remember flag, the password and the current user's avatar URL,
     * but keeps the encrypted user name.
     */
    public void clearUserInfo(Context context) {
        SPUtils.put(context, "userLoginInfo", "");
        //不清除用户信息 比如用户名之类
        SPUtils.put(context, "isRememberPwd", false);
        SPUtils.put(context, "userPwd", "");
        SPUtils.put(context, loginUserName + "userAvatarUrl", "");
    }

    /**
     * Static variant that also clears the stored user name. Its avatar key uses the static
     * loginUserName, so it targets the last name recorded here.
     */
    public static void clearUserInfos(Context context) {
        SPUtils.put(context, "userLoginInfo", "");
        SPUtils.put(context, "userName", "");
        SPUtils.put(context, "isRememberPwd", false);
        SPUtils.put(context, "userPwd", "");
        SPUtils.put(context, loginUserName + "userAvatarUrl", "");
    }

    /**
     * 打开手势密码界面
     */
    public void openGesLock(final Context context) {
        // Installs the setup callback: type 0 results are hashed and sent to setGesLock, and
        // "next" skips setup and goes straight home.
        GestureLockManager.getInstance().setResultCallBack(new OnGesLockCallBack() {

            @Override
            public void onClick(View view, String tag) {
                if ("next".equals(tag)) {
                    GestureLockManager.getInstance().hide(context);
                    toHomePage(context);
                }
            }

            @Override
            public void onResult(int type, String data) {

                if (type == 0) {
                    try {
                        String pwd1 = MD5Util.digestMD5(data.getBytes());
                        setGesLock(context, pwd1);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onLoadIcon(ImageView iv_icon) {
                if (iv_icon != null) {
                    ImageLoadUtil.loadAvatar(context, iv_icon, LoginUserInfo.userAvatar, R.mipmap.default_avatar);
                }
            }
        });
        // toLogin has just set this name from the login name it was given.
        String loginName = LoginUserInfo.getLoginName();
        GestureLockManager.getInstance().set(context, loginName, "请输入手势密码", "");
    }

    /*
     * 设置手势密码
     * */
    private void setGesLock(final Context context, String pwd1) {
        // Uses the same MD5 of data.getBytes() as openGesLockView, so a pattern set here and drawn
        // later yields the same value.
        Map<String, Object> params = new HashMap<>();
        params.put("passwordHand", pwd1);
        String url = YUOAConfig.URL_BASE + "torlarioApp/TorlarioUser/updatePasswordHand";

        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {

            @Override
            public void onSucceed(String data) {
                try {
                    ToastUtil.showToast(context, "手势密码设置成功");
                    GestureLockManager.getInstance().hide(context);
                    toHomePage(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int resultCode, String errorInfo) {
                // On failure the setup screen stays open and the user is not sent home.
                ToastUtil.showToast(context, errorInfo);
            }
        });
    }

    /**
     * 旧的登录接口
     */
    public void toLoginOld(final Context context) {
        String url = YUOAConfig.URL_OLD_LOGIN;

        Map<String, String> params = new HashMap<>();
        // The old endpoint receives only the saved id, under the key "json".
        params.put("json", LoginUserInfo.torlarioId);

        ItServiceUtil.INSTANCE.postLoginOld(url, params, new ItServiceUtil.OnRequestCallBack() {

            @Override
            public void onSucceed(String data) {
                try {
                    JSONObject jo = new JSONObject(data);
                    String result = jo.optString("result");
                    String success = jo.optString("success");

                    // Only a "true" result is merged. The three session fields are added to the
                    // saved record and written back, with the YX_SID value stored under key
                    // "YX_SDID".
                    if ("true".equals(result)) {
                        String loginFlag = jo.optString("loginFlag");
                        String YX_SID = jo.optString("YX_SID");
                        String YX_SEID = jo.optString("YX_SEID");
                        String userLoginInfo = LoginUserInfo.getUserLoginInfo(context);
                        // If the saved record is not valid JSON, the exception is printed and the
                        // record stays unchanged.
                        JSONObject jo2 = new JSONObject(userLoginInfo);
                        jo2.put("loginFlag", loginFlag);
                        jo2.put("YX_SDID", YX_SID);
                        jo2.put("YX_SEID", YX_SEID);
                        LoginUserInfo.cacheUserLoginInfo(context, jo2.toString());
                    } else {
                        LogUtil.e(result + "---" + success);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int resultCode, String errorInfo) {
                LogUtil.e("onFailed" + resultCode + errorInfo);
            }
        });
    }

    /**
     * Call when the owning screen goes away. A dialog that is not showing keeps its reference.
     */
    public void destroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
