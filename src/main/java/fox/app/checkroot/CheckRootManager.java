/*
 * Runs two startup checks, a device root check and a signing-certificate check. On failure it
 * shows a dialog over the top recorded activity; the dialog's only way out is its positive button,
 * which clears ActivityBlockManager and exits the app. Both checks create a Handler on the calling
 * thread and hand work to YuExecutors. Each must therefore be called from a thread with a Looper,
 * normally the main thread, and the dialogs are shown through that handler.
 */
package fox.app.checkroot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.MainThread;

import com.velraria.nativeui.dialog.YuAlertDialog;

import fox.app.R;
import fox.core.Platform;
import fox.core.base.ActivityBlockManager;
import fox.core.threadpool.YuExecutors;
import fox.core.util.SignCheckUtil;

public class CheckRootManager {

    private static final String TAG = "CheckRootManager";

    /**
     * 手机是否越狱/root检查
     */
    @MainThread
    public static void checkDeviceRooted() {
        // Bound to the caller's looper, so showRootDialog runs on the calling thread and not on
        // the executor thread.
        Handler handler = new Handler();
        YuExecutors.getInstance().execute(() -> {
            boolean prisonBreak = PrisonBreakChecker.isRoot();
            if (prisonBreak) {
                handler.post(CheckRootManager::showRootDialog);
            }
        }, TAG);
    }

    public static void checkSign(Context context) {
        Log.i(TAG, " checkSign");
        // SHA1 is the digest name given to the checker. check() is called inside the posted
        // runnable, so it runs on the handler's thread, not on the executor thread.
        SignCheckUtil signCheckUtil = new SignCheckUtil(context, "SHA1");
        Handler handler = new Handler();
        YuExecutors.getInstance().execute(() -> {
            handler.post(() -> {
                if(signCheckUtil.check()){
                    Log.i(TAG, " 签名正确");
                }else {
                    Log.i(TAG, " 签名错误");
                    showSignDialog();
                }
            });

        }, "checkSign");
    }

    private static void showSignDialog(){
        Activity topActivity = Platform.getInstance().getTopRecordActivity();
        Dialog dialog = new YuAlertDialog.Builder(topActivity)
                .setTitle(R.string.dialog_check_root_title)
                .setMessage(R.string.dialog_check_sign_message)
                .setCloseButtonEnable(false)
                .setPositiveButton(R.string.dialog_check_root_positive,
                        (dialog1, which) -> {
                            dialog1.dismiss();
                            ActivityBlockManager.getInstance().clear();
                            Platform.getInstance().exitApp();

                        }).create();

        // Together with setCancelable(false) and the disabled close button, this leaves the
        // positive button as the only way to close the dialog.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setCancelable(false);
        dialog.show();
    }

    private static void showRootDialog() {
        Activity topActivity = Platform.getInstance().getTopRecordActivity();
        Dialog dialog = new YuAlertDialog.Builder(topActivity)
                .setTitle(R.string.dialog_check_root_title)
                .setMessage(R.string.dialog_check_root_message)
                .setCloseButtonEnable(false)
                .setPositiveButton(R.string.dialog_check_root_positive,
                        (dialog1, which) -> {
                            dialog1.dismiss();
                            ActivityBlockManager.getInstance().clear();
                            Platform.getInstance().exitApp();

                        }).create();

        // Same lock as the signature dialog: only the positive button closes it, and that button
        // exits the app.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setCancelable(false);
        dialog.show();
    }
}
