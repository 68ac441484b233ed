/*
 * Base activity that routes starts and finishes through ActivityBlockManager. While the manager is
 * blocked, startActivityForResult queues the intent and finish queues this activity; otherwise
 * both run normally. It also applies a transparent status bar before creation, logs resume and
 * destroy, and forwards permission results to PermissionHelper. It posts a BACK_BUTTON event on
 * each back key press.
 */
package fox.core.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.obnozo.framework.callback.ICallback;

import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.util.LogHelper;
import fox.core.util.StatusBarUtil;
import fox.core.util.permission.PermissionHelper;

public class BaseActivity extends FragmentActivity {

    private final Class TAG = BaseActivity.class;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This runs before super.onCreate, so a subclass override takes effect before the base
        // creation work.
        setStatusBar();

        super.onCreate(savedInstanceState);
    }

    /**
     * 子类重写，实现业务本身的 StatusBar设置
     */
    protected void setStatusBar() {
        StatusBarUtil.setTransparent(this);
    }

    // 捕捉 startActivityForResult 事件
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // When blocked, only the intent is kept and requestCode and options are dropped. release()
        // later starts it through startActivity, so this request gets no result back.
        if (ActivityBlockManager.getInstance().isBlock()) {

            ActivityBlockManager.getInstance().cacheIntent(intent);
        } else {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void finish() {
        if (ActivityBlockManager.getInstance().isBlock()) {
            // The finish is either deferred or cancels a matching queued start; see
            // cacheFinishActivity.
            ActivityBlockManager.getInstance().cacheFinishActivity(this);
        } else {
            super.finish();
        }
    }

    @Override
    protected void onResume() {
        LogHelper.info(TAG, " class " + this.getClass().getSimpleName() + " onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogHelper.info(TAG, " class " + this.getClass().getSimpleName() + " onDestory");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {
        // Results go only to PermissionHelper; super is not called.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // postBackEvent is called for every key but acts only on KEYCODE_BACK, and the default key
        // handling still runs afterwards.
        postBackEvent(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    protected void postBackEvent(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogHelper.info(TAG, " back key press");

            YUEventBus.getInstance()
                    .postEvent(YUEventType.BACK_BUTTON,
                            new IEventListener() {
                                @Override
                                public void onEventHandler(EventObject event,
                                        ICallback callback) {
                                    LogHelper.info(TAG, " postEvent callback ");
                                    // Each handler of the event answers the callback with code "0"
                                    // and message "OK".
                                    callback.run(
                                            "0",
                                            "OK", "");

                                    LogHelper.info(TAG,
                                            " YUEventBus postEvent BACK_BUTTON with data : "); }
                                    });


        }

    }
}
