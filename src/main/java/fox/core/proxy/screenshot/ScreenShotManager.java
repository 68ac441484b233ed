/*
 * Checks a screenshot request and answers it through EventBus. The caller's callback is registered
 * as a subscriber first. The request is then checked in order: storage write permission, a path
 * that FileAccessor accepts, and a ".png" or ".jpg" suffix. If all pass, the options are posted as
 * a receive event for another subscriber to carry out. Otherwise a back event with an error code
 * and message is posted.
 */
package fox.core.proxy.screenshot;

import android.Manifest;

import fox.core.Platform;
import fox.core.cons.GlobalCode.ApplicationCode;
import fox.core.file.FileAccessor;
import fox.core.util.permission.PermissionHelper;

import org.greenrobot.eventbus.EventBus;

public class ScreenShotManager {
    /**
     * The shared instance, created lazily by getInstance.
     */
    private static ScreenShotManager mInstance;

    public static ScreenShotManager getInstance() {
        // The instance is created on the first call, and the lock is taken only while the field is
        // still null.
        if (mInstance == null) {
            synchronized (ScreenShotManager.class) {
                mInstance = new ScreenShotManager();
            }
        }
        return mInstance;
    }

    /**
     * 当前页面截屏
     */
    public void webScreenShot(IScreenCallBack screenCallBack, ScreenShotOpt screenShotOpt) {
        // Unregistering first lets a callback that was already subscribed be registered again,
        // since EventBus refuses a duplicate registration of the same subscriber.
        EventBus.getDefault().unregister(screenCallBack);
        EventBus.getDefault().register(screenCallBack);
        // 判断权限，和路径
        if(PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Platform.getInstance().getContext())){
            if(FileAccessor.getInstance().checkRelPath(screenShotOpt.path)){
                // The suffix check is case-sensitive: "shots/a.png" passes, but "shots/a.PNG" or
                // "shots/a" posts WEBVIEW_PATH_FORMART_EXCEPTION.
                if(!screenShotOpt.path.endsWith(".png") && !screenShotOpt.path.endsWith(".jpg")){
                    ScreenShotBackEvent screenShotBackEvent = new ScreenShotBackEvent();
                    screenShotBackEvent.code = ApplicationCode.WEBVIEW_PATH_FORMART_EXCEPTION;
                    screenShotBackEvent.msg = ApplicationCode.getMsgByCode(screenShotBackEvent.code);
                    EventBus.getDefault().post(screenShotBackEvent);
                    return;
                }
                // On this path only, the options go to whatever subscribes to
                // ScreenShotReceiveEvent, and no result is posted here.
                ScreenShotReceiveEvent screenShotReceiveEvent = new ScreenShotReceiveEvent();
                screenShotReceiveEvent.screenShotOpt = screenShotOpt;
                EventBus.getDefault().post(screenShotReceiveEvent);
            }else{
                ScreenShotBackEvent screenShotBackEvent = new ScreenShotBackEvent();
                screenShotBackEvent.code = ApplicationCode.WEBVIEW_PATH_EXCEPTION;
                screenShotBackEvent.msg = ApplicationCode.getMsgByCode(screenShotBackEvent.code);
                EventBus.getDefault().post(screenShotBackEvent);
            }
        }else{
            // A missing write permission is reported with the same WEBVIEW_PATH_EXCEPTION code as
            // a rejected path.
            ScreenShotBackEvent screenShotBackEvent = new ScreenShotBackEvent();
            screenShotBackEvent.code = ApplicationCode.WEBVIEW_PATH_EXCEPTION;
            screenShotBackEvent.msg = ApplicationCode.getMsgByCode(screenShotBackEvent.code);
            EventBus.getDefault().post(screenShotBackEvent);
        }

    }


}
