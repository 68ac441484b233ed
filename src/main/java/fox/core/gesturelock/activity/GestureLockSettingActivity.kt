/*
 * Lets the user set or reset a gesture password by drawing the same pattern twice, and reports the
 * outcome over EventBus. The JSON "params" extra is parsed in readParams before initViews, which
 * reads isHidePath, limitMinBreak and unlockType from it; initEvents then wires the
 * GestureLockLayout callbacks. The first valid drawing is handed back to the layout as the
 * expected answer, and the second is compared with it. On a match, the digits are saved through
 * GestureLockManager, an AES-encoded copy is posted as success, and the screen closes. Cancel
 * posts a general-cancel event and also closes the screen.
 */
package fox.core.gesturelock.activity

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import fox.core.base.BaseActivity
import fox.core.cons.GlobalCode
import fox.core.gesturelock.GestureLockManager
import fox.core.gesturelock.R
import fox.core.gesturelock.bean.LockEventBean
import fox.core.gesturelock.lock.GestureLockLayout
import fox.core.security.aes.AESUtils
import fox.core.util.LogHelper
import fox.core.util.ResourseUtil
import fox.core.util.ToastUtil
import fox.core.util.json.GsonHelper
import org.greenrobot.eventbus.EventBus

/***
 * 设置手势密码
 */
class GestureLockSettingActivity : BaseActivity() {
    private val TAG = GestureLockSettingActivity::class.java
    private var mGestureLockLayout: GestureLockLayout? = null
    private var mViewTips: TextView? = null
    private var mViewTitle: TextView? = null
    private val mHandler = Handler()
    /**
     * Holds the parsed params for the screen's lifetime. The confirmed password and a zero retry
     * count are added to this same object before it goes to resetGesturePwd.
     */
    private var paramsObject: JsonObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gesture_lock_setting_activity)
        readParams()
        initViews()
        initEvents()
    }

    // Not getParams: that name is Context.getParams() since API 35.
    private fun readParams() {
        if (intent != null) {
            paramsObject = GsonHelper.toJsonObject(intent.getStringExtra("params"), JsonObject::class.java)
            LogHelper.info(TAG, " paramsObject $paramsObject")
        }
    }

    private fun initViews() {
        mGestureLockLayout = findViewById(R.id.lockView) as GestureLockLayout
        // The path is hidden only when isHidePath is present and reads as the string "1"; any
        // other value keeps it visible.
        mGestureLockLayout!!.setIsHidePath(
            paramsObject!!.has("isHidePath") && TextUtils.equals(paramsObject!!.get("isHidePath")?.asString, "1")
        )
        mViewTips = findViewById(R.id.tv_tips) as TextView
        mViewTitle = findViewById(R.id.tv_title) as TextView
        mGestureLockLayout!!.dotCount = 3
        // Setting a password always requires at least 6 connected dots. The minimum break count
        // comes from limitMinBreak and defaults to 4.
        mGestureLockLayout!!.minCount = 6
        val minBreak = if (paramsObject!!.has("limitMinBreak")) {
            paramsObject!!.get("limitMinBreak").asInt
        } else {
            4
        }
        mGestureLockLayout!!.minBreak = minBreak
        mGestureLockLayout!!.mode = 0

        // A value of 3 selects the reset title; every other value selects the set title.
        val unlockType = paramsObject!!.get("unlockType").asInt
        if (unlockType == 3) {
            mViewTitle!!.text = ResourseUtil.getStringById(R.string.reset_gesture_pwd)
        } else {
            mViewTitle!!.text = ResourseUtil.getStringById(R.string.setting_gesture_pwd)
        }
    }

    private fun initEvents() {
        mGestureLockLayout!!.onLockResetListener = object : GestureLockLayout.OnLockResetListener {
            override fun onConnectCountUnmatched(connectCount: Int, minCount: Int) {
                ToastUtil.showLongToast(
                    this@GestureLockSettingActivity,
                    ResourseUtil.getStringArgsById(R.string.tips_gesture_min_count, minCount)
                )
                resetGesture()
            }

            override fun onBreakNotEnough(currentBreakCount: Int, minBreak: Int) {
                ToastUtil.showLongToast(
                    this@GestureLockSettingActivity,
                    ResourseUtil.getStringArgsById(R.string.tips_gesture_min_break_count, minBreak)
                )
                resetGesture()
            }

            override fun onFirstPasswordFinished(answerList: MutableList<Int>?) {
                // After the first valid drawing, the prompt asks for confirmation and the pattern
                // becomes the layout's expected answer. The next drawing then arrives through
                // onSetPasswordFinished with isMatched.
                mViewTips!!.text = ResourseUtil.getStringById(R.string.draw_lock_confirm)
                // toIntArray().toList() passes the layout a new list instead of the callback's
                // mutable one.
                mGestureLockLayout!!.setAnswer(answerList!!.toIntArray().toList())
                resetGesture()
            }

            override fun onSetPasswordFinished(isMatched: Boolean, answerList: MutableList<Int>?) {
                if (isMatched) {
                    // Digits are concatenated in drawing order without separators, so the answer
                    // [1, 2, 3, 6] becomes "1236".
                    var pwd = ""
                    for (item in answerList!!) {
                        pwd += item.toString()
                    }
                    // The plain digit string, not the encoded one, goes into the params saved by
                    // resetGesturePwd, together with retryed_count reset to 0.
                    paramsObject!!.addProperty("gesturePswd", pwd)
                    paramsObject!!.addProperty("retryed_count", 0)
                    GestureLockManager.getInstance()!!.resetGesturePwd(paramsObject!!)
                    val event = LockEventBean(
                        GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS.toInt(),
                        GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS)
                    )
                    // Only the posted event carries the AES-encoded form, made with the same key
                    // the custom unlock screen uses.
                    event.gesturePswd = (AESUtils.aesEncode(pwd, GestureLockManager.AES_KEY))
                    AESUtils.aesDecode(event.gesturePswd, GestureLockManager.AES_KEY)
                    EventBus.getDefault().post(event)
                    // Success closes the screen, whereas a mismatch keeps it open and clears the
                    // grid.
                    finish()
                } else {
                    // On a mismatch the tip warns that the two drawings differ, and the grid is
                    // cleared after the delay for another attempt.
                    mViewTips!!.text = ResourseUtil.getStringById(R.string.text_diff_two_pwd)
                    resetGesture()
                }
            }


        }
        // Cancel reports BRIDGE_GENERAL_CANCEL with its matching message before closing the
        // screen.
        findViewById<View>(R.id.tv_cancel).setOnClickListener {
            EventBus.getDefault().post(
                LockEventBean(
                    GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL.toInt(),
                    GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL)
                )
            )
            finish()
        }
    }


    /*** 重置手势
     *
     */
    private fun resetGesture() = mHandler.postDelayed({ mGestureLockLayout!!.resetGesture() }, 200)

    override fun onDestroy() {
        super.onDestroy()
        // Removes the delayed reset posted by resetGesture, so it cannot run on the layout after
        // the screen is gone.
        mHandler.removeCallbacksAndMessages(null)
    }
}
