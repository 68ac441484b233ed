/*
 * Loads the signed-in user's clock-in reminder setting from the server, shows an editing dialog
 * prefilled with it, checks the chosen times and posts the result back. The public showSetDialog
 * calls queryOne, whose response opens the dialog on the UI thread through the private
 * showSetDialog. Confirming with reminders on runs checkSetData, which checks the system
 * notification switch and then fetches the user's message settings through getTorlarioUserConfig;
 * update is posted only after those checks pass. Every request sends LoginUserInfo.userNo.
 * showGuideDialog separately shows a guide overlay until its button has been tapped once, recorded
 * in SPUtils.
 */
package cn.com.torlario.yuoa.punch.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.punch.widget.CustomDialog;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.LogUtil;
import cn.com.torlario.yuoa.utils.SPUtils;
import cn.com.torlario.yuoa.utils.TimeUtils;
import cn.com.torlario.yuoa.utils.ToastUtil;
import cn.com.torlario.yuoa.utils.WebPageUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：考勤打卡设置util
 */
public class PunchCardSetUtil {
    /**
     * Entry point for the settings dialog; it only starts the request, and the dialog appears
     * later from the network callback.
     */
    public static void showSetDialog(Context context) {
        try {
            queryOne(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 考勤打卡设置查询接口
     */
    public static void queryOne(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("userNo", LoginUserInfo.userNo);

        String url = YUOAConfig.URL_BASE + "torlarioClockApp/PtcClockRemind/queryOne";
        // A failed query is only logged, so no dialog opens when the request fails.
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errorCode, String message) {
                LogUtil.e("onFailed: " + errorCode + message);
            }

            @Override
            public void onSucceed(String data) {
                LogUtil.e("onSucceed: " + data);
                // An empty response is treated as no saved setting, so the dialog opens with
                // reminders off and the times 09:00 and 18:00.
                if (TextUtils.isEmpty(data)) {
                    showSetDialog(context, 0, "09:00", "18:00");
                } else {
                    try {
                        JSONObject json = new JSONObject(data);
                        // optInt gives 0 and optString gives an empty string for a missing key, so
                        // a partial record still opens the dialog; a parse failure is only printed
                        // and no dialog opens.
                        int isOpenRemind = json.optInt("isOpenRemind");
                        String goToWorkTime = json.optString("goToWorkTime");
                        String goOffWorkTime = json.optString("goOffWorkTime");
                        showSetDialog(context, isOpenRemind, goToWorkTime, goOffWorkTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 显示设置弹窗
     */
    private static void showSetDialog(Context context, int isOpenRemind, String goToWorkTime, String goOffWorkTime) {
        // The context must be an Activity because it is cast for the destroyed check and for
        // runOnUiThread; the check matters because this runs from an asynchronous callback, after
        // the screen may have closed.
        if (context == null || ((Activity) context).isDestroyed()) {
            return;
        }
        ((Activity) context).runOnUiThread(() -> {
            // The dialog returns a Map whose "isEnabled", "goTime" and "offTime" values are read
            // as Strings.
            new DialogUtil().showSetDialog(context, isOpenRemind, goToWorkTime, goOffWorkTime, (dialog, data) -> {
                Map map = (Map) data;
                String isEnabled = (String) map.get("isEnabled");
                String goTime = (String) map.get("goTime");
                String offTime = (String) map.get("offTime");

                // With reminders on, the dialog stays open until checkSetData reports true, so a
                // rejected time can be corrected in place; a rejection shows its own prompt and
                // never returns false.
                if ("1".equals(isEnabled)) { // 打开上下班提醒开关
                    checkSetData(context, goTime, offTime, (result) -> {
                        if ((boolean) result) {
                            dialog.dismiss();
                            update(isEnabled, goTime, offTime, (code, msg, data2) -> {
                                ToastUtil.showToast(context, (boolean) data2 ? "设置成功" : "设置失败:" + msg);
                            });
                        }
                    });
                } else {
                    // Turning reminders off skips every check and saves at once.
                    dialog.dismiss();
                    update(isEnabled, goTime, offTime, (code, msg, data2) -> {
                        ToastUtil.showToast(context, (boolean) data2 ? "设置成功" : "设置失败:" + msg);
                    });
                }
            });

            // When the saved setting already has reminders on, the checks run again with no
            // callback, so only their warning prompts can appear.
            if (isOpenRemind == 1) {
                checkSetData(context, goToWorkTime, goOffWorkTime, null);
            }
        });
    }

    /**
     * 获取个人信息设置接口
     */
    public static void getTorlarioUserConfig(ResultCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("userNo", LoginUserInfo.userNo);

        String url = YUOAConfig.URL_BASE + "torlarioApp/TorlarioUserConfig/getTorlarioUserConfig";
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errorCode, String message) {
                LogUtil.e("onFailed: " + errorCode + message);
            }

            @Override
            public void onSucceed(String data) {
                try {
                    LogUtil.e("onSucceed: " + data);
                    // An empty response never calls the callback, and a failed request is only
                    // logged, so a waiting checkSetData gets no answer in either case.
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject json = new JSONObject(data);
                        callBack.onResult(0, "", json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * update数据设置
     */
    public static void update(String isEnabled, String goTime, String offTime, ResultCallBack callBack) {
        // Each value is joined to an empty string before sending, so a null time is sent as the
        // text "null".
        LogUtil.e("是否关闭: " + isEnabled);
        Map<String, Object> params2 = new HashMap<>();
        params2.put("userNo", LoginUserInfo.userNo);
        params2.put("isOpenRemind", "" + isEnabled);
        params2.put("goToWorkTime", "" + goTime);
        params2.put("goOffWorkTime", "" + offTime);

        String url2 = YUOAConfig.URL_BASE + "torlarioClockApp/PtcClockRemind/update";
        ItServiceUtil.INSTANCE.post2(url2, params2, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errorCode, String message) {
                LogUtil.e("onFailed: " + errorCode + message);
                if (callBack != null) callBack.onResult(errorCode, "" + message, false);
            }

            @Override
            public void onSucceed(String data) {
                LogUtil.e("onSucceed: " + data);
                if (callBack != null) callBack.onResult(0, "", true);
            }
        });
    }

    /**
     * 判断当前手机是否打开了推送开关 1.打开上下班提醒前先检测是否打开手机通知开关 2. 是否免打扰时间和上下班提醒时间冲突
     */
    public static void checkSetData(Context context, String goTime, String offTime, OnRusultCallBack onRusultCallBack) {
        try {
            // Checks run in order and stop at the first problem: system notifications, then the
            // user's receive-message flag, then the do-not-disturb window for the start time and
            // then the end time, then equal times. Each problem shows a prompt; only a full pass
            // calls back with true.
            if (!NotificationsCheckUtil.areNotificationsEnabled(context)) { // 手机没有打开通知
                CustomDialog dialog = new CustomDialog(context);
                dialog.setTitle("提示").setMessage("未开启接收手机通知消息，是否现在开启？").setCancel("否", v -> {
                    dialog.dismiss();
                }).setConfirm("是", v -> {
                    dialog.dismiss();
                    NotificationsCheckUtil.goToNotificationSetPage(context);
                }).show();
            } else {
                getTorlarioUserConfig(((code, msg, data) -> {
                    JSONObject json = (JSONObject) data;
                    String isReceiveMsg = json.optString("isReceiveMsg");
                    String isOpenUndisturb = json.optString("isOpenUndisturb");
                    String undisturbStartTime = json.optString("undisturbStartTime");
                    String undisturbEndTime = json.optString("undisturbEndTime");
                    // Only "0" counts as switched off; any other value, including a missing key,
                    // passes this check.
                    if ("0".equals(isReceiveMsg)) {
                        CustomDialog dialog = new CustomDialog(context);
                        dialog.setTitle("提示").setMessage("您未开启接收消息提醒，是否现在开启？").setCancel("否", v -> {
                            dialog.dismiss();
                        }).setConfirm("是", v -> {
                            dialog.dismiss();
                            WebPageUtil.openWebPage(context, "setUp", new JSONObject().toString());
                        }).show();
                    } else {
                        // Each reminder time is passed to compareToTime with the do-not-disturb
                        // start and end; a true result shows a prompt whose confirm button opens
                        // the setUp web page.
                        if ("1".equals(isOpenUndisturb)) { // 开启了免打扰，判断免打扰时间和提醒时间是否冲突
                            if (TimeUtils.compareToTime(goTime, undisturbStartTime, undisturbEndTime)) {
                                CustomDialog dialog = new CustomDialog(context);
                                dialog.setTitle("提示").setMessage("您设置的上班打卡提醒时间在免打扰期间内，是否现在修改？").setCancel("否", v -> {
                                    dialog.dismiss();
                                }).setConfirm("是", v -> {
                                    dialog.dismiss();
                                    WebPageUtil.openWebPage(context, "setUp", new JSONObject().toString());
                                }).show();
                            } else if (TimeUtils.compareToTime(offTime, undisturbStartTime, undisturbEndTime)) {
                                CustomDialog dialog = new CustomDialog(context);
                                dialog.setTitle("提示").setMessage("您设置的下班打卡提醒时间在免打扰期间内，是否现在修改？").setCancel("否", v -> {
                                    dialog.dismiss();
                                }).setConfirm("是", v -> {
                                    dialog.dismiss();
                                    WebPageUtil.openWebPage(context, "setUp", new JSONObject().toString());
                                }).show();
                            } else if (goTime.equals(offTime)) {
                                CustomDialog dialog = new CustomDialog(context);
                                dialog.setTitle("提示").setMessage("\"上班提示时间\"不能与\"下班提示时间相同\"").setConfirm("确定", v -> {
                                    dialog.dismiss();
                                }).show();
                            } else {
                                if (onRusultCallBack != null) onRusultCallBack.onRusult(true);
                            }
                        } else {
                            if (goTime.equals(offTime)) {
                                CustomDialog dialog = new CustomDialog(context);
                                dialog.setTitle("提示").setMessage("\"上班提示时间\"不能与\"下班提示时间相同\"").setConfirm("确定", v -> {
                                    dialog.dismiss();
                                }).show();
                            } else {
                                if (onRusultCallBack != null) onRusultCallBack.onRusult(true);
                            }
                        }
                    }
                }));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示引导蒙层
     */
    public static void showGuideDialog(Context context) {
        if (context == null) {
            return;
        }
        try {
            // The flag defaults to false and is set only when the guide button is tapped, so the
            // overlay keeps appearing until then.
            Boolean hasShowPunchSet = (Boolean) SPUtils.get(context, "hasShowPunchSet", false);
            if (!hasShowPunchSet) {
                Dialog dialog = new Dialog(context, R.style.Transparent);
                View view = LayoutInflater.from(context).inflate(R.layout.view_punch_card_set_guide, null);
                ((ImageView) view.findViewById(R.id.ptime_set_btn2)).setOnClickListener(v -> {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    SPUtils.put(context, "hasShowPunchSet", true);
                });
                dialog.setCancelable(false);
                dialog.setContentView(view);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The type of data depends on the caller: a JSONObject from getTorlarioUserConfig and a Boolean
     * from update.
     */
    interface ResultCallBack {
        void onResult(int code, String msg, Object data);
    }

    /**
     * The caller casts data to boolean; checkSetData only ever passes true.
     */
    public interface OnRusultCallBack {
        void onRusult(Object data);

    }
}
