/*
 * Singleton that launches the gesture screen and signals it afterward. set, verify and change call
 * show with action types 0, 1 and 2 and their button settings, and show packs these as intent
 * extras that GesLockActivity.onCreate reads. hide and refresh send broadcasts limited to the
 * app's package, which the activity's receiver handles. The result callback stored here must be
 * set before show, because the activity reads it only once, when created.
 */
package com.daldara.geslock;

import android.content.Context;
import android.content.Intent;

import com.daldara.geslock.listener.OnGesLockCallBack;

public class GestureLockManager {

    public final static String ACTION_FINISH_GES_ACTIVITY = "action_finish_ges_act";
    public final static String ACTION_GES_INFO = "action_ges_info";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile GestureLockManager instance;

    private GestureLockManager(){}

    private OnGesLockCallBack callBack;

    public static GestureLockManager getInstance() {

        if (instance == null) {
            synchronized (GestureLockManager.class) {
                if (instance == null) instance = new GestureLockManager();
            }
        }

        return instance;
    }

    /**
     * 设置手势密码
     * @param context
     * @param tips1
     * @param tips2
     * @param imageRes
     */
    public void set(Context context, String tips1, String tips2, String imageRes){
        // Set mode passes no old pattern, hides the more button and shows the next button labeled
        // 跳过.
        show(context,0,null,tips1,tips2,imageRes,false,"跳过");
    }

    /**
     * 验证手势密码
     * @param context
     * @param gesPwd
     * @param tips1
     * @param tips2
     * @param imageRes
     */
    public void verify(Context context, String gesPwd, String tips1, String tips2, String imageRes){
        // Verify mode shows the more button, so the 取消 label is passed but the next button stays
        // hidden.
        show(context,1,gesPwd,tips1,tips2,imageRes,true,"取消");
    }

    /**
     * 修改手势密码
     * @param context
     * @param gesPwd
     * @param tips1
     * @param tips2
     * @param imageRes
     */
    public void change(Context context, String gesPwd, String tips1, String tips2, String imageRes){
        show(context,2,gesPwd,tips1,tips2,imageRes,false,"取消");
    }

    /**
     * 设置、修改、验证手势密码
     * @param context
     * @param gesActionType
     * @param gesPwd
     * @param tips1
     * @param tips2
     * @param imageRes 页面图标 (可选)
     * @param showMoreBtn       设置一个标志 (控制手势密码下方按钮的布局)
     * @param nextBtnName    设置一个名字 (控制手势密码下方按钮的名字)
     */
    public void show(Context context,int gesActionType, String gesPwd, String tips1, String tips2, String imageRes,boolean showMoreBtn, String nextBtnName){
        Intent intent = new Intent(context, GesLockActivity.class);
        // NEW_TASK lets callers start the screen from a context that is not an activity, such as
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("gesActionType",gesActionType);
        intent.putExtra("oldGesPwd",gesPwd);
        intent.putExtra("tips1",tips1);
        intent.putExtra("tips2",tips2);
        intent.putExtra("imgRes",imageRes);
        intent.putExtra("showMoreBtn",showMoreBtn);
        intent.putExtra("nextBtnName",nextBtnName);
        context.startActivity(intent);
    }

    public void hide(Context context){
        Intent intent = new Intent(GestureLockManager.ACTION_FINISH_GES_ACTIVITY);
        // Setting the package keeps the broadcast inside this app, which is what lets the
        // activity's not-exported receiver get it.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void refresh(Context context, String info, boolean isErrorMsg){
        Intent intent = new Intent(GestureLockManager.ACTION_GES_INFO);
        intent.setPackage(context.getPackageName());
        intent.putExtra("tips2",""+info);
        intent.putExtra("isErrorMsg",isErrorMsg);
        context.sendBroadcast(intent);
    }

    /**
     * 获取监听回调
     */
    public OnGesLockCallBack getGesCallBack() {
        return callBack;
    }

    public void setResultCallBack(OnGesLockCallBack callBack) {
        this.callBack = callBack;
    }

}
