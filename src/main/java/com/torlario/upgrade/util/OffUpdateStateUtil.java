/*
 * Holds a single static listener for update-state reports; setState forwards the counts and id to
 * it, and does nothing until setStateListener has supplied a listener.
 */
package com.torlario.upgrade.util;

public class OffUpdateStateUtil {

    private static OnUpdateStateListener mStateListener;
    public static String  serErrMsg="";

   public interface OnUpdateStateListener {
        public void onUpdateState(int totalNum,int currentNum,String updateId);
    }

    public static void setStateListener(OnUpdateStateListener stateListener) {
        mStateListener = stateListener;
    }

    public static void setState(int totalNum,int currentNum,String updateId) {
        if(mStateListener != null) {
            mStateListener.onUpdateState(totalNum,currentNum,updateId);
        }
    }
}
