/*
 * Routes push messages: a tapped notification's payload URL is opened at once if the home page has
 * loaded, otherwise stored in SharedPreferences until getPushMsg runs. The static isHomePage flag
 * decides between these two paths. getPushMsg sets it, and clearPushMsg resets it. Stored messages
 * are read once and then erased. openPushPage splits a message at "?" and uses its openType query
 * value to choose a menu page, a metadata page or the punch-card screen. It also caches the push
 * client id and builds an encrypted parameter string from the login fields.
 */
package cn.com.torlario.yuoa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.punch.PunchCardActivity;

import com.getui.GetuiPushUtil;
import com.igexin.sdk.PushManager;

import fox.core.Platform;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推工具
 */
public class GtPushUtil {

    private static String TAG = "push_gt";

    /**
     * Cached push client id; once it is non-empty it takes priority over the SDK value, and only
     * setClientId replaces it.
     */
    private static String clientId = "";
    /**
     * 首页是否已完全加载成功
     **/
    public static boolean isHomePage = false;

    /**
     * 获取个推cid
     *
     * @return
     */
    public static String getClientId(Context context) {
        String cid = PushManager.getInstance().getClientid(context);
        // The SDK value is used only while the cache is empty; an empty or null cid leaves the
        // cache empty, so the next call asks the SDK again.
        if (TextUtils.isEmpty(clientId)) clientId = cid;
        Log.i(TAG, "cid=" + clientId);
        return clientId;
    }

    /**
     * 设置个推ClientId
     *
     * @param cid
     */
    public static void setClientId(String cid) {
        clientId = cid;
    }

    /**
     * 保存推送消息
     *
     * @param msg
     */
    public static void savePushMsg(Context context, String msg) {
        SharedPreferences preferences = context.getSharedPreferences("push_msg", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pushMsg", msg);
        // commit writes synchronously, so a later read in getLocPushMsg sees the new value at
        // once.
        editor.commit();
    }

    /**
     * 获取本地存储的推送消息
     *
     * @return
     */
    public static String getLocPushMsg(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("push_msg", context.MODE_PRIVATE);
        String pushMsg = preferences.getString("pushMsg", "");
        // Erases the stored message after reading it, so each saved message is returned at most
        // once; with nothing saved the result is "".
        savePushMsg(context, "");
        return pushMsg;
    }

    /**
     * 处理推送信息
     *
     * @param msg
     */
    public static void handlePushMsg(Context context, String msg) {
        try {
            if (TextUtils.isEmpty(msg)) return;
            // Before getPushMsg has run, or after clearPushMsg, the message is only stored; a
            // newer message overwrites an older unread one.
            if (isHomePage) {
                openPushPage(context, msg);
            } else {
                savePushMsg(context, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void log(String msg) {
        LogUtil.e(TAG, msg);
    }

    /**
     * 清空推送消息
     */
    public static void clearPushMsg(Context context) {
        savePushMsg(context, "");
        // Resetting the flag makes later messages be stored again until the home page calls
        // getPushMsg.
        isHomePage = false;
    }

    /**
     * 添加推送消息监听
     *
     * @param context
     */
    public static void addPushMsgListener(final Context context) {
        GetuiPushUtil.addEventListener(new GetuiPushUtil.OnPushEventListener() {
            @Override
            public void onReceive(String json) {

            }

            @Override
            public void onCustomClick(boolean isCustom, String json) {
                try {
                    if (GtPushUtil.isJsonString(json)) {
                        JSONObject object = new JSONObject(json);
                        // Only the payload's "url" field is used; the isCustom flag is ignored and
                        // an empty payload is dropped.
                        String payload = object.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            JSONObject obj_payload = new JSONObject(payload);
                            String msg = obj_payload.optString("url");
                            GtPushUtil.handlePushMsg(context, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static boolean isJsonString(String str) {
        if (TextUtils.isEmpty(str)) return false;
        str = str.trim();
        // Checks only the first and last characters, so "{oops}" passes; parsing can still fail
        // later and is caught by the caller.
        if ((str.startsWith("{") && str.endsWith("}")) ||
                (str.startsWith("[") && str.endsWith("]")))
            return true;
        return false;
    }

    /**
     * 获取本地保存的推送消息（只获取一次，获取后删除本地数据）
     *
     * @param context
     */
    public static void getPushMsg(final Context context) {
        // Bound to the calling thread's Looper, so this must be called on a thread that has one,
        // such as the main thread.
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(() -> {
            openPushPage(context, getLocPushMsg(context));
        }, 1000);
        // Set before the delayed read runs, so a message tapped during that second opens directly
        // while the stored one opens after the delay.
        isHomePage = true;
    }


    private static void openPushPage(Context context, String msg) {
        try {
            Activity activity = Platform.getInstance().getTopRecordActivity();
            if (!TextUtils.isEmpty(msg)) {
                // msgs[1] below needs the message to contain "?"; without it the exception is
                // caught and the stored message is not cleared.
                String[] msgs = msg.split("\\?");
                if (msgs.length > 0) {
                    // Example: "clock?openType=2" gives openType "2" and menu "clock", which
                    // starts the punch-card screen.
                    String isMenu = GtPushUtil.getUrlParams(msg, "openType");
                    String menu = msgs[0];
                    // Only the text between the first and second "?" becomes the page parameters.
                    String params = getJsonStrByQueryUrl(msgs[1]);
                    if ("0".equals(isMenu)) {//菜单
                        // For menu messages the parameters become a JSON object tagged as a push
                        // with the menu name, then opened as the "backlog" page.
                        JSONObject jsonObject = new JSONObject(params);
                        jsonObject.put("msgType", "push");
                        jsonObject.put("menuNum", msgs[0]);
                        WebPageUtil.openWebPage(context, "backlog", jsonObject.toString());
                    } else if ("1".equals(isMenu)) {//元数据
                        WebPageUtil.openWebPage(context, msg);
                    } else if ("2".equals(isMenu)) {//原生模块
                        if ("clock".equals(menu)) {
                            // FLAG_ACTIVITY_NEW_TASK lets the screen start from a context that is
                            // not an Activity.
                            context.startActivity(new Intent(context, PunchCardActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                }
            }
            // Clears the stored copy after handling, so the same message is not opened again by
            // getPushMsg.
            savePushMsg(activity, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUrlParams(String url, String param) {
        // The appended "&" lets the last parameter match a pattern that needs a trailing "&".
        url += "&";
        // The value may contain only letters and digits; for "a?openType=x-1" nothing matches and
        // null is returned, as it is when the parameter is absent.
        String pattern = "(\\?|&){1}#{0,1}" + param + "=[a-zA-Z0-9]*(&{1})";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(url);
        if (m.find()) {
            // Example: "m?openType=0&id=5&" matches "?openType=0&", which splits to "0&" and is
            // trimmed to "0".
            return m.group(0).split("=")[1].replace("&", "");
        }
        return null;
    }


    public static String getJsonStrByQueryUrl(String queryUrl) {
        String[] paramsArr = queryUrl.split("&");
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < paramsArr.length; i++) {
            String param = paramsArr[i];
            String[] paramkv = param.split("=");
            // Pairs with no "=" or an empty value are skipped, because split drops trailing empty
            // strings: "k=" gives ["k"].
            if (paramkv.length < 2) {
                continue;
            }
            String key = paramkv[0];
            String value = paramkv[1];
            // Rejoins values that contain "=": "k=a=b" gives key "k" and value "a=b", but "k=ab=="
            // gives "ab".
            for (int j = 2; j < paramkv.length; j++) {
                value += "=" + paramkv[j];
            }
            try {
                // A repeated key keeps the last value.
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    public static String getExtParams(String extraInfo) {
        String extParam = "";
        try {
            Map<String, String> map = new HashMap<>();
            map.put("yusysSystemCoreParam0", LoginUserInfo.userNo);
            map.put("yusysSystemCoreParam1", LoginUserInfo.loginName);
            map.put("yusysSystemCoreParam2", LoginUserInfo.torlarioId);
            map.put("yusysSystemCoreParam3", LoginUserInfo.versionNum);
            map.put("yusysSystemCoreParam4", LoginUserInfo.tokenNum);
            map.put("yusysSystemCoreParam5", "Android");
            String[] params = extraInfo.split("\\?");
            String htmlName = "";
            String param = "";
            // Without a "?", htmlName and param both stay "".
            if (params != null && params.length > 1) {
                htmlName = params[0];
                param = params[1];
            }
            map.put("htmlName", htmlName);
            map.put("param", param);
            map.put("action ", "push");
            JSONObject obj = new JSONObject(map);
            String sid = LoginUserInfo.torlarioEnceyKey;
            // Encrypts with the per-login key; if anything throws, the method returns "".
            extParam = DESUtil.encrypt(obj.toString(), sid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extParam;
    }
}
