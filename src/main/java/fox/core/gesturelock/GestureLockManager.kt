/*
 * Keeps per-user gesture lock records and opens the matching lock screen. openUnlock registers the
 * caller's callback on the default EventBus, decrypts the gesture password in the request and
 * starts a lock activity with the request attached; an unknown unlockType posts a parameter-error
 * LockEventBean to that bus instead. clearGestureInfo, clearGestureErrorTimes, currentGesture and
 * resetGesturePwd all share one preference entry, "gesture_data", which holds an AES-encrypted
 * JSON array of objects keyed by "userIdentify". Each of them decrypts that entry and finds the
 * user's object; the ones that change data re-encrypt and write the whole collection back.
 */
package fox.core.gesturelock

import android.content.Intent
import android.text.TextUtils

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import fox.core.Platform
import fox.core.cons.GlobalCode
import fox.core.gesturelock.activity.GestureLockActivity
import fox.core.gesturelock.activity.GestureLockCustomActivity
import fox.core.gesturelock.activity.GestureLockSettingActivity
import fox.core.gesturelock.bean.LockEventBean
import fox.core.gesturelock.lock.ILockCallBack
import fox.core.security.aes.AESUtils
import fox.core.util.LogHelper
import fox.core.util.PreferencesUtil
import fox.core.util.json.GsonHelper

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class GestureLockManager {

    /**
     * The class object serves as the log tag for every LogHelper call here.
     */
    private val TAG = GestureLockManager::class.java

    companion object {
        // 手势数据加解密密钥
        const val AES_KEY = "REPLACE_WITH_KEY"

        private var mInstance: GestureLockManager? = null
        /**
         * Creates the instance on the first call and returns that same instance on later calls.
         */
        fun getInstance(): GestureLockManager? {
            if (mInstance == null) {
                synchronized(GestureLockManager::class.java) {
                    mInstance = GestureLockManager()
                }
            }
            return mInstance
        }
    }

    /**
     * 打开手势锁
     * @param param unlockType 1:验证手势;2:设置手势;3:修改手势;4:自定义手势
     * encryptionType 默认为aes加密
     */
    fun openUnlock(iLockCallBack: ILockCallBack, param: JSONObject) {
        // The callback is registered before unlockType is checked, so it is already on the bus
        // when the error event below is posted.
        EventBus.getDefault().register(iLockCallBack)
        // unlockType must be present and must be a JSON string, because get throws on a missing
        // key and the cast fails on a number.
        val unlockType = param.get("unlockType") as String
        // Types 1 and 3 open the same activity. The unlockType stays inside the "params" extra
        // that is passed on.
        val toActivity = when (unlockType) {
            "1" -> {
                //验证手势
                GestureLockActivity::class.java
            }
            "2" -> {
                //设置手势
                GestureLockSettingActivity::class.java
            }
            "3" -> {
                //修改手势
                GestureLockActivity::class.java
            }
            "4" -> {
                //自定义手势
                GestureLockCustomActivity::class.java
            }
            else -> {
                null
            }
        }
        if (toActivity != null) {
            val context = Platform.getInstance().applicationContext
            val it = Intent(context, toActivity)
            // A missing gesturePswd becomes an empty string, and that string still goes to
            // aesDecode when encryptionType is aes.
            val encGesturePswd = param.optString("gesturePswd", "")
            val encryptionType = param.optString("encryptionType", "aes")
            // Only "aes", which is also the default when the key is absent, triggers decryption.
            // Any other encryptionType passes gesturePswd on unchanged.
            if (encryptionType == "aes") {
                val decGesturePswd = AESUtils.aesDecode(
                    encGesturePswd,
                    AES_KEY
                )
                // The caller's JSONObject is changed in place, so the decrypted password is what
                // goes into the intent extra.
                param.put("gesturePswd", decGesturePswd)
            }
            it.putExtra("params", param.toString())
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an Activity.
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val platform = Platform.getInstance()
            platform.applicationContext.startActivity(it)
        } else {
            // Unknown unlockType: the error code string is parsed to an int and posted with its
            // message, and no screen opens.
            EventBus.getDefault().post(
                LockEventBean(
                    Integer.parseInt(
                        GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS
                    ), GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS)
                )
            )
        }
    }

    /**
     * 清除手势信息
     */
    fun clearGestureInfo(param: JsonObject) {
        // The stored value must be a String. When nothing is stored the default is an empty
        // string, which leaves decData empty and skips all work.
        val dataList =
            PreferencesUtil.getInstance().getParam("gesture_data", "") as String
        val decData = AESUtils.aesDecode(dataList, AES_KEY)


        LogHelper.info(TAG, "clearGestureInfo pwdDatas")
        if (!TextUtils.isEmpty(decData)) {
            // Every stored object must carry "userIdentify" as a string, and the request must too,
            // or asString fails.
            val pwdDatas: MutableSet<JsonObject> =
                GsonHelper.toJsonObject(decData, object : TypeToken<MutableSet<JsonObject?>?>() {}.type)
            val it = pwdDatas.iterator()
            while (it.hasNext()) {
                val jsObject = it.next()
                if (jsObject.get("userIdentify").asString == param.get("userIdentify").asString) {
                    // Removing through the iterator lets the set change during the loop. Only the
                    // first match is removed, then the remaining set is encrypted and saved.
                    it.remove()
                    LogHelper.info(TAG, " clearGestureInfo param $param")
                    PreferencesUtil.getInstance().saveParam(
                        "gesture_data", AESUtils.aesEncode(
                            GsonHelper.toJsonString(pwdDatas),
                            AES_KEY
                        )
                    )
                    // If no entry matches, nothing is written back.
                    break
                }
            }
        }
    }

    /**
     * 清除手势错误次数
     */
    fun clearGestureErrorTimes(param: JsonObject) {
        val dataList =
            PreferencesUtil.getInstance().getParam("gesture_data", "") as String
        val decData = AESUtils.aesDecode(dataList, AES_KEY)


        LogHelper.info(TAG, "clearGestureErrorTimes pwdDatas")
        if (!TextUtils.isEmpty(decData)) {
            val pwdDatas: MutableSet<JsonObject> =
                GsonHelper.toJsonObject(decData, object : TypeToken<MutableSet<JsonObject?>?>() {}.type)
            val it = pwdDatas.iterator()
            while (it.hasNext()) {
                val jsObject = it.next()
                if (jsObject.get("userIdentify").asString == param.get("userIdentify").asString) {
                    // jsObject is the element held in pwdDatas, so the reset counter is part of
                    // the set that is serialized and saved below.
                    jsObject.addProperty("retryed_count", 0)
                    LogHelper.info(TAG, " clearGestureErrorTimes param $param")
                    PreferencesUtil.getInstance().saveParam(
                        "gesture_data", AESUtils.aesEncode(
                            GsonHelper.toJsonString(pwdDatas),
                            AES_KEY
                        )
                    )
                    break
                }
            }
        }
    }

    /**
     * 当前用户已经设置的手势
     */
    fun currentGesture(param: JsonObject): JsonObject? {
        val dataList =
            PreferencesUtil.getInstance().getParam("gesture_data", "") as String
        val decData = AESUtils.aesDecode(dataList, AES_KEY)


        LogHelper.info(TAG, "currentGesture pwdDatas")
        val result = JsonObject()
        if (!TextUtils.isEmpty(decData)) {
            val pwdDatas: MutableSet<JsonObject> =
                GsonHelper.toJsonObject(decData, object : TypeToken<MutableSet<JsonObject?>?>() {}.type)
            // An empty stored set returns the caller's own param object instead of the empty
            // result.
            if (pwdDatas.size <= 0) {
                return param
            }

            // The loop has no break, so if several entries share the identifier the last one's
            // password wins. With no match the result stays an empty JsonObject. The password is
            // plain inside the decrypted blob and is encrypted again on its own before it is
            // returned.
            for (js in pwdDatas) {
                val userIdentify = js.get("userIdentify").asString
                if (userIdentify == param.get("userIdentify").asString) {
                    LogHelper.info(TAG, " currentGesture param $param")
                    result.addProperty(
                        "gesturePswd",
                        AESUtils.aesEncode(
                            js.get("gesturePswd").asString,
                            AES_KEY
                        )
                    )
                }
            }
        }
        return result
    }

    /**
     * 重置手势密码：以传入的数据替换该用户已保存的手势数据
     */
    fun resetGesturePwd(jsonObject: JsonObject) {
        val dataList =
            PreferencesUtil.getInstance().getParam("gesture_data", "") as String
        val decData = AESUtils.aesDecode(dataList, AES_KEY)


        LogHelper.info(TAG, "currentGesture pwdDatas")
        // If parsing fails, the list stays empty, so the save below keeps only the new entry and
        // drops every earlier record.
        var pwdList: MutableList<JsonObject> = mutableListOf()
        if (!TextUtils.isEmpty(decData)) {
            try {
                pwdList = GsonHelper.toJsonObject(
                    decData, object : TypeToken<MutableList<JsonObject>>() {}.type
                )
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.info(TAG, " exception ${e.message}")
            }


            val pwdListTmp = pwdList.iterator()

            while (pwdListTmp.hasNext()) {
                val testJs = pwdListTmp.next()
                val userIdentify = testJs.get("userIdentify").asString
                if (userIdentify ==
                    jsonObject.get("userIdentify").asString
                ) {
                    LogHelper.info(TAG, " currentGesture param $jsonObject")
                    testJs.addProperty("gesturePswd", testJs.get("gesturePswd").asString)
                    // The user's first old entry is dropped, and jsonObject is then added at the
                    // end of the list.
                    pwdListTmp.remove()
                    break
                }

            }
            pwdList.add(jsonObject)
        } else {
            pwdList.add(jsonObject)
        }

        // The full list is rewritten whether or not an old entry existed.
        PreferencesUtil.getInstance().saveParam(
            "gesture_data", AESUtils.aesEncode(
                GsonHelper.toJsonString(
                    pwdList
                ), AES_KEY
            )
        )

    }

    /**
     * 关闭手势锁
     */
    fun closeUnlock() {
        val activity = Platform.getInstance().topRecordActivity
        // Only the verify and setting screens are closed; GestureLockCustomActivity is left open.
        if (activity is GestureLockActivity || activity is GestureLockSettingActivity) {
            // Skips the call when the activity is already finishing.
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }
}
