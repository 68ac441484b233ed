/*
 * Shows a gesture grid for drawing a pattern under caller-supplied limits and reports the result
 * over EventBus. onCreate parses the JSON "params" extra into fields first, because initViews
 * copies those fields into the GestureLockLayout and only then attaches the listeners. A finished
 * drawing is mapped through mPwdMapping, turned into an MD5 digest or an AES encoding, and posted
 * as a success LockEventBean. A drawing that is too short or has too few breaks only shows a toast
 * and clears the grid. Destroying the screen posts LockUnRegisterEvent and drops any queued reset.
 */
package fox.core.gesturelock.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import fox.core.base.BaseActivity
import fox.core.cons.GlobalCode
import fox.core.gesturelock.GestureLockManager
import fox.core.gesturelock.R
import fox.core.gesturelock.bean.LockEventBean
import fox.core.gesturelock.bean.LockUnRegisterEvent
import fox.core.gesturelock.lock.GestureLockLayout
import fox.core.security.aes.AESUtils
import fox.core.security.sign.MD5Util
import fox.core.util.ResourseUtil
import fox.core.util.ToastUtil
import fox.core.util.json.GsonHelper
import org.greenrobot.eventbus.EventBus

class GestureLockCustomActivity : BaseActivity() {
    private val TAG = GestureLockCustomActivity::class.java
    private var mGestureLockLayout: GestureLockLayout? = null
    private var mMoreBtn: View? = null
    private var mViewtips: TextView? = null
    private var mNickName: String? = null
    private var mAvatar: String? = null
    private var mBackgroundId: Int? = null
    /**
     * These are the defaults when no params extra is given; readParams overwrites them from
     * min_count and min_break, falling back to the same 5 and 1.
     */
    private var mMinCount = 5
    private var mMinBreak = 1
    private lateinit var mEncryptionType: String
    private val mHandler = Handler()
    /**
     * Entry n is the text appended for answer value n+1 when the password string is built.
     */
    private lateinit var mPwdMapping: List<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gesture_lock_draw_activity)
        readParams()
        initViews()
    }

    private fun setListener() {
        val tv = findViewById<TextView>(R.id.tv_more)
        // The "more" text posts an exception-other event with an empty message and cancelListener
        // false; the activity itself stays open.
        tv?.setOnClickListener {
            val event = LockEventBean(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_OTHER.toInt(), "");
            event.cancelListener = false
            EventBus.getDefault().post(event)
        }
        mGestureLockLayout!!.onLockCustomListener = object : GestureLockLayout.OnLockCustomListener {
            override fun onConnectCountUnmatched(connectCount: Int, minCount: Int) {
                ToastUtil.showLongToast(
                    this@GestureLockCustomActivity,
                    ResourseUtil.getStringArgsById(R.string.tips_gesture_min_count, minCount)
                )
                resetGesture()
            }

            override fun onBreakNotEnough(currentBreakCount: Int, minBreak: Int) {
                ToastUtil.showLongToast(
                    this@GestureLockCustomActivity,
                    ResourseUtil.getStringArgsById(R.string.tips_gesture_min_break_count, minBreak)
                )
                resetGesture()
            }

            override fun onDrawFinish(answerList: List<Int>) {
                // Answer values start at 1, so each is shifted down by one to index mPwdMapping.
                // With mapping [a, b, c, d, e], the answer [1, 2, 5] picks "a", "b" and "e".
                val pwdList = answerList.map {
                    mPwdMapping[it - 1]
                }
                // Joins the mapped pieces in drawing order without separators, so the example
                // becomes "abe".
                var psw = ""
                for (pwd in pwdList) {
                    psw += pwd
                }
                // Only the exact string "md5" selects the MD5 digest. Any other encryptionType,
                // including the "aes" default, takes the AES branch with the shared key.
                var encodeStr = if (mEncryptionType == "md5") {
                    MD5Util.digestMD5(psw.toByteArray())
                } else {
                    AESUtils.aesEncode(psw, GestureLockManager.AES_KEY)
                }
                val event =
                    LockEventBean(
                        GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS.toInt(),
                        GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS)
                    )
                event.cancelListener = false
                // The event carries only the encoded form; the joined plain string is not posted.
                event.gesturePswd = encodeStr;
                EventBus.getDefault().post(event)
                // This screen does not call finish here, so the grid is cleared after the delay
                // even on success.
                resetGesture()
            }
        }
    }

    private fun initViews() {
        mMoreBtn = findViewById(R.id.tv_more)
        mGestureLockLayout = findViewById(R.id.lockView) as GestureLockLayout
        mGestureLockLayout!!.dotCount = 3
        mGestureLockLayout!!.minCount = mMinCount
        mGestureLockLayout!!.minBreak = mMinBreak
        mGestureLockLayout!!.mode = 2
        // Each optional param overrides the layout only when present; a missing nickName, avatar
        // or background_id leaves the XML defaults.
        mBackgroundId?.let { findViewById<View>(R.id.root_layout).setBackgroundResource(it) }
        mNickName?.let { findViewById<TextView>(R.id.tv_nickName).text = it }
        mAvatar?.let { Glide.with(this).load(it).into(findViewById<ImageView>(R.id.iv_avatar)) }

        // Listeners are attached last, after the layout reference and its limits are set, since
        // setListener dereferences mGestureLockLayout with !!.
        setListener()
    }

    // Not getParams: that name is Context.getParams() since API 35.
    private fun readParams() {
        val paramsStr = intent.getStringExtra("params")
        paramsStr?.let {
            val params = GsonHelper.toJsonObject(it, JsonObject::class.java)

            mNickName = params.get("nickName")?.asString
            mAvatar = params.get("avatar")?.asString
            // An absent encryptionType becomes "aes", which the draw handler sends down the AES
            // branch.
            mEncryptionType = params.get("encryptionType")?.asString ?: "aes"
            mMinCount = params.get("min_count")?.asInt ?: 5
            mMinBreak = params.get("min_break")?.asInt ?: 1
            mBackgroundId = params.get("background_id")?.asInt
            mPwdMapping =
                params.get("pwdMapping")?.asJsonArray?.map { it.asString } ?: GestureLockActivity.DEF_PWD_MAPPING

        }

    }

    /*** 重置手势
     *
     */
    private fun resetGesture() = mHandler.postDelayed({ mGestureLockLayout!!.resetGesture() }, 200)

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(LockUnRegisterEvent())
        // Removes delayed resets still pending from resetGesture, so none of them touches the
        // layout after destruction.
        mHandler.removeCallbacksAndMessages(null)
    }
}
