/*
 * Sends the hardware back key to the web layer and forwards permission results to
 * PermissionHelper. On the first back press, postBackEvent posts a BACK_BUTTON event on YUEventBus
 * and stores the callback its listener receives. Later presses answer that stored callback
 * directly with "1", "OK", "". setStatusBar is a hook that makes the status bar transparent unless
 * a subclass overrides it.
 */
package cn.com.torlario.yuoa.common;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.obnozo.framework.callback.ICallback;

import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.util.LogHelper;
import fox.core.util.StatusBarUtil;
import fox.core.util.permission.PermissionHelper;

/**
 * 用于和web交互
 */

public class BaseWebActivity extends MyBaseActivity {
    private final Class TAG = BaseWebActivity.class;
    /**
     * Callback captured by the BACK_BUTTON listener; while it is null each back press posts a new
     * event, and once set every later press reuses it.
     */
    private ICallback mCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //子类可重写该方法进行状态栏定制
    protected void setStatusBar() {
        StatusBarUtil.setTransparent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 请求权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * 发送后退按键事件
     */
    protected void postBackEvent(int keyCode) {
        // Any key code other than back is ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogHelper.info(TAG, " back key press");
            if (mCallback == null) {
                YUEventBus.getInstance().postEvent(YUEventType.BACK_BUTTON, new IEventListener() {
                    @Override
                    public void onEventHandler(EventObject data, ICallback callback) {
                        //返回回调给web端
                        mCallback = callback;
                        LogHelper.info(TAG, " postEvent callback ");
                        callback.run("1", "OK", "");
                        LogHelper.info(TAG, " YUEventBus postEvent BACK_BUTTON with data : ");
                    }
                });
            } else {//否则回调
                mCallback.run("1", "OK", "");
            }
        }
    }
}
