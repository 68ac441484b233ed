/*
 * Checks a drawn gesture and reports the outcome over EventBus as a LockEventBean. Settings arrive
 * as a JSON string in the "params" extra. The expected gesture is taken from params, else from the
 * entry for the same userIdentify decoded from the "gesture_data" preference. Misses are counted
 * on that entry, or in memory when there is none; running out posts the too-many-times code and
 * closes. A match either opens GestureLockSettingActivity (unlockType "3") or posts success with
 * the drawing encrypted.
 */
package fox.core.gesturelock.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import fox.core.base.BaseActivity
import fox.core.cons.GlobalCode
import fox.core.gesturelock.GestureLockManager
import fox.core.gesturelock.R
import fox.core.gesturelock.bean.LockEventBean
import fox.core.gesturelock.lock.GestureLockLayout
import fox.core.security.aes.AESUtils
import fox.core.util.PreferencesUtil
import fox.core.util.ResourseUtil
import fox.core.util.ToastUtil
import fox.core.util.json.GsonHelper
import org.greenrobot.eventbus.EventBus

/***
 * 验证手势密码 (unlockType 1), or the check before a new one is set (unlockType 3). The drawn
 * gesture is compared with the one handed in, else with the one stored for the user; each wrong
 * gesture counts against maxErrorTimes.
 */
class GestureLockActivity : BaseActivity() {

    companion object {
        /** What each dot, numbered from 1, stands for in a gesture. */
        @JvmField
        val DEF_PWD_MAPPING: List<String> = (1..9).map { it.toString() }
    }

    private var mGestureLockLayout: GestureLockLayout? = null
    private val mHandler = Handler(Looper.getMainLooper())
    private var paramsObject: JsonObject = JsonObject()
    /**
     * Misses counted only when no stored entry exists; the count restarts at 0 with each new
     * activity.
     */
    private var mErrorCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gesture_lock_draw_activity)
        intent.getStringExtra("params")?.let { paramsObject = GsonHelper.toJsonObject(it, JsonObject::class.java) }
        paramsObject.get("nickName")?.let { findViewById<TextView>(R.id.tv_nickName).text = it.asString }
        paramsObject.get("avatar")?.let { Glide.with(this).load(it.asString).into(findViewById<ImageView>(R.id.iv_avatar)) }
        // This link gives up: it posts the other-exception code and closes without checking
        // anything.
        findViewById<TextView>(R.id.tv_more).setOnClickListener {
            val event = LockEventBean(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_OTHER.toInt(),
                GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_OTHER))
            EventBus.getDefault().post(event)
            finish()
        }
        mGestureLockLayout = findViewById(R.id.lockView) as GestureLockLayout
        // This sets a 3 by 3 grid, accepts any non-empty drawing, requires no direction changes,
        // and uses mode 2 so every drawing reaches onDrawFinish. dotCount must be set before
        // setIsHidePath, because changing it rebuilds the dots.
        mGestureLockLayout!!.dotCount = 3
        mGestureLockLayout!!.minCount = 1
        mGestureLockLayout!!.minBreak = 0
        mGestureLockLayout!!.mode = 2
        mGestureLockLayout!!.setIsHidePath(TextUtils.equals(paramsObject.get("isHidePath")?.asString, "1"))
        mGestureLockLayout!!.onLockCustomListener = object : GestureLockLayout.OnLockCustomListener {
            // With minCount 1 and minBreak 0, these two are never called, since the layout only
            // reports non-empty drawings.
            override fun onConnectCountUnmatched(connectCount: Int, minCount: Int) {
            }

            override fun onBreakNotEnough(currentBreakCount: Int, minBreak: Int) {
            }

            override fun onDrawFinish(answerList: List<Int>) {
                // Dots are numbered 1 to 9, so the drawing [1, 2, 5] is compared as "125".
                check(answerList.joinToString(""))
            }
        }
        // Attempts used up in an earlier session lock the user out at once, before anything is
        // drawn.
        if (errorsLeft() <= 0) {
            refuse()
        }
    }

    /**
     * Returns null when nothing decrypts to a non-empty string. Otherwise it returns the first
     * entry whose userIdentify equals the one in params; both being absent also counts as equal.
     */
    private fun stored(): JsonObject? {
        val saved = PreferencesUtil.getInstance().getParam("gesture_data", "") as String
        val plain = AESUtils.aesDecode(saved, GestureLockManager.AES_KEY)
        if (TextUtils.isEmpty(plain)) return null
        val entries: List<JsonObject> = GsonHelper.toJsonObject(plain, object : TypeToken<List<JsonObject>>() {}.type)
        return entries.firstOrNull { it.get("userIdentify")?.asString == paramsObject.get("userIdentify")?.asString }
    }

    private fun errorsLeft(): Int {
        // A missing or non-numeric maxErrorTimes means unlimited (Int.MAX_VALUE). With
        // maxErrorTimes "5" and a stored retryed_count of 3, 2 attempts are left; without that
        // field, the in-memory count is used.
        val max = paramsObject.get("maxErrorTimes")?.asString?.toIntOrNull() ?: return Int.MAX_VALUE
        return max - (stored()?.get("retryed_count")?.asInt ?: mErrorCount)
    }

    private fun check(drawn: String) {
        val given = paramsObject.get("gesturePswd")?.asString
        val entry = stored()
        // A non-empty gesturePswd in params wins over the stored one; an empty expected value
        // never matches.
        val expected = if (!TextUtils.isEmpty(given)) given else entry?.get("gesturePswd")?.asString
        if (!TextUtils.isEmpty(expected) && drawn == expected) {
            entry?.let {
                it.addProperty("retryed_count", 0)
                GestureLockManager.getInstance()!!.resetGesturePwd(it)
            }
            if (paramsObject.get("unlockType")?.asString == "3") {
                startActivity(Intent(this, GestureLockSettingActivity::class.java).putExtra("params", paramsObject.toString()))
            } else {
                val event = LockEventBean(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS.toInt(),
                    GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS))
                event.gesturePswd = AESUtils.aesEncode(drawn, GestureLockManager.AES_KEY)
                EventBus.getDefault().post(event)
            }
            finish()
            return
        }
        // A miss is counted on the stored entry and saved, or in memory when there is no entry,
        // never both.
        entry?.let {
            it.addProperty("retryed_count", (it.get("retryed_count")?.asInt ?: 0) + 1)
            GestureLockManager.getInstance()!!.resetGesturePwd(it)
        }
        if (entry == null) mErrorCount++
        val left = errorsLeft()
        if (left <= 0) {
            refuse()
        } else {
            // Unlimited attempts show 0 as the count left.
            ToastUtil.showLongToast(this, ResourseUtil.getStringArgsById(R.string.tips_gesture_wrong, if (left == Int.MAX_VALUE) 0 else left))
            // The wrong drawing stays on screen for 200 ms before the grid is cleared.
            mHandler.postDelayed({ mGestureLockLayout!!.resetGesture() }, 200)
        }
    }

    private fun refuse() {
        EventBus.getDefault().post(LockEventBean(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_TIMES.toInt(),
            GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_TIMES)))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending grid reset so it cannot run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null)
    }
}
