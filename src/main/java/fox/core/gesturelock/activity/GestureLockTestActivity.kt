/*
 * Provides a manual test screen whose buttons send fixed requests to the GestureLockManager
 * singleton. onCreate inflates the layout and then calls setListener, which looks the buttons up
 * by id. One shared click listener switches on the clicked view's id. Some cases pass an org.json
 * JSONObject with unlockType, gesturePswd, maxErrorTimes and userIdentify to openUnlock. The
 * others pass only userIdentify, converted to a Gson JsonObject, to clearGestureInfo,
 * clearGestureErrorTimes or currentGesture. Only currentGesture's return value is used here, and
 * it is logged.
 */
package fox.core.gesturelock.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.google.gson.JsonObject

import fox.core.base.BaseActivity
import fox.core.gesturelock.GestureLockManager
import fox.core.gesturelock.R
import fox.core.gesturelock.lock.ILockCallBack
import fox.core.util.LogHelper
import fox.core.util.json.GsonHelper

import org.json.JSONObject

class GestureLockTestActivity : BaseActivity(){

    /**
     * Holds the Class object, not a string, and is passed as the log tag to LogHelper.info by the
     * currentGesture cases.
     */
    val TAG = GestureLockTestActivity::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gesture_test_activity)
        // Runs after setContentView so that findViewById in setListener can find the buttons;
        // before that the lookups return null and the setOnClickListener calls throw.
        setListener()
    }

    fun setListener(){
        // One listener serves every button, and the when on v.id picks the request, so adding a
        // button needs both a case here and a registration below.
        val listener = View.OnClickListener { v ->
            when (v.id) {
                R.id.tv_setting->{
                    val messageJson = JSONObject()
                    messageJson.put("unlockType",2)
                    messageJson.put("gesturePswd","12345")
                    messageJson.put("maxErrorTimes",5)
                    messageJson.put("userIdentify","1233445")
                    // The anonymous ILockCallBack overrides nothing, which compiles only because
                    // the interface has no abstract members; getInstance()!! throws a
                    // NullPointerException if the manager returns null.
                    GestureLockManager.getInstance()!!.openUnlock(object : ILockCallBack {},messageJson)
                }
                R.id.tv_updatelock->{
                    val messageJson = JSONObject()
                    messageJson.put("unlockType",3)
                    messageJson.put("gesturePswd","123456")
                    messageJson.put("maxErrorTimes",5)
                    messageJson.put("userIdentify","1233445")
                    // Same call shape as the tv_setting case, but with unlockType 3 and
                    // gesturePswd "123456" for the same userIdentify.
                    GestureLockManager.getInstance()!!.openUnlock(object : ILockCallBack {},messageJson)
                }
                // The three userIdentify "1233445" cases share unlockType 1 and differ only in
                // gesturePswd and maxErrorTimes: an empty password with 20, then "1234" with 3,
                // then "1234" with 0.
                R.id.tv_unlock_userid1->{
                    val messageJson = JSONObject()
                    messageJson.put("unlockType",1)
                    messageJson.put("gesturePswd","")
                    messageJson.put("maxErrorTimes",20)
                    messageJson.put("userIdentify","1233445")
                    GestureLockManager.getInstance()!!.openUnlock(object : ILockCallBack {},messageJson)
                }
                R.id.tv_unlock_userid2->{
                    val messageJson = JSONObject()
                    messageJson.put("unlockType",1)
                    messageJson.put("gesturePswd","1234")
                    messageJson.put("maxErrorTimes",3)
                    messageJson.put("userIdentify","1233445")
                    GestureLockManager.getInstance()!!.openUnlock(object : ILockCallBack {},messageJson)
                }
                R.id.tv_unlock_userid3->{
                    val messageJson = JSONObject()
                    messageJson.put("unlockType",1)
                    messageJson.put("gesturePswd","1234")
                    messageJson.put("maxErrorTimes",0)
                    messageJson.put("userIdentify","1233445")
                    GestureLockManager.getInstance()!!.openUnlock(object : ILockCallBack {},messageJson)
                }
                // These three repeat the unlockType 1 requests with userIdentify "1233445user2"
                // and gesturePswd "1234", using maxErrorTimes 5, 3 and 0, so results can be
                // compared across two identifiers.
                R.id.tv_unlock_useridt1->{
                    val messageJson = JSONObject()
                    messageJson.put("unlockType",1)
                    messageJson.put("gesturePswd","1234")
                    messageJson.put("maxErrorTimes",5)
                    messageJson.put("userIdentify","1233445user2")
                    GestureLockManager.getInstance()!!.openUnlock(object : ILockCallBack {},messageJson)
                }
                R.id.tv_unlock_useridt2->{
                    val messageJson = JSONObject()
                    messageJson.put("unlockType",1)
                    messageJson.put("gesturePswd","1234")
                    messageJson.put("maxErrorTimes",3)
                    messageJson.put("userIdentify","1233445user2")
                    GestureLockManager.getInstance()!!.openUnlock(object : ILockCallBack {},messageJson)
                }
                R.id.tv_unlock_useridt3->{
                    val messageJson = JSONObject()
                    messageJson.put("unlockType",1)
                    messageJson.put("gesturePswd","1234")
                    messageJson.put("maxErrorTimes",0)
                    messageJson.put("userIdentify","1233445user2")
                    GestureLockManager.getInstance()!!.openUnlock(object : ILockCallBack {},messageJson)
                }
                R.id.tv_unlock_userid_clean->{
                    val messageJson = JSONObject()
                    messageJson.put("userIdentify","1233445")
                    // The JSONObject is serialised to a string and parsed by GsonHelper into a
                    // Gson JsonObject, the type these manager methods take, unlike openUnlock,
                    // which receives the org.json object directly.
                    GestureLockManager.getInstance()!!.clearGestureInfo(GsonHelper.toJsonObject(messageJson.toString(),JsonObject::class.java))
                }
                R.id.tv_unlock_useridt3_clean->{
                    val messageJson = JSONObject()
                    messageJson.put("userIdentify","1233445user2")
                    GestureLockManager.getInstance()!!.clearGestureInfo(GsonHelper.toJsonObject(messageJson.toString(),JsonObject::class.java))
                }
                R.id.tv_unlock_userid_clean_times->{
                    val messageJson = JSONObject()
                    messageJson.put("userIdentify","1233445")
                    // The clear and query requests carry only userIdentify, with no password or
                    // error limit.
                    GestureLockManager.getInstance()!!.clearGestureErrorTimes(GsonHelper.toJsonObject(messageJson.toString(),JsonObject::class.java))
                }
                R.id.tv_unlock_useridt3_clean_times->{
                    val messageJson = JSONObject()
                    messageJson.put("userIdentify","1233445user2")
                    GestureLockManager.getInstance()!!.clearGestureErrorTimes(GsonHelper.toJsonObject(messageJson.toString(),JsonObject::class.java))
                }
                R.id.tv_unlock_userid_get->{
                    val messageJson = JSONObject()
                    messageJson.put("userIdentify","1233445")
                    // currentGesture is the only call whose return value is kept; it is
                    // interpolated into the log message next to its identifier.
                    val currentgesture = GestureLockManager.getInstance()!!.currentGesture(GsonHelper.toJsonObject(messageJson.toString(),JsonObject::class.java))
                    LogHelper.info(TAG," currentgesture 1233445 $currentgesture")
                }
                R.id.tv_unlock_useridt3_clean_get->{
                    val messageJson = JSONObject()
                    messageJson.put("userIdentify","1233445user2")
                    val currentgesture = GestureLockManager.getInstance()!!.currentGesture(GsonHelper.toJsonObject(messageJson.toString(),JsonObject::class.java))
                    LogHelper.info(TAG," currentgesture 1233445user2 $currentgesture")
                }
                else->{

                }
            }
        }

        // Registers the shared listener on each button; every id here must exist in
        // gesture_test_activity, or the lookup returns null and the screen fails while it is being
        // created.
        findViewById<TextView>(R.id.tv_setting).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_updatelock).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_getlock).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_unlock_userid1).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_unlock_userid2).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_unlock_userid3).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_unlock_useridt1).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_unlock_useridt2).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_unlock_useridt3).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_unlock_userid_clean).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_unlock_useridt3_clean).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_unlock_userid_clean_times).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_unlock_useridt3_clean_times).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_unlock_userid_get).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_unlock_useridt3_clean_get).setOnClickListener(listener)


    }



}
