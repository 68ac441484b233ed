/*
 * Runs runtime permission requests and reports each one through PermissionCallback as a single
 * granted or declined answer. requestPermissions sends some vendor ROMs down a probe path and all
 * other systems to the standard Android request. The probe path falls back to the standard request
 * when a probe fails or a permission has no probe. The standard path stores a listener under a
 * fresh request code in a lock-guarded registry and asks the top activity. The activity's result
 * must be forwarded to onRequestPermissionsResult, which removes and runs that listener; denials
 * that can no longer be prompted for produce a dialog naming the modules.
 */
package fox.core.util.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import fox.core.PermissionListener;
import fox.core.Platform;
import fox.core.R;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.RomUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PermissionHelper {

    /**
     * Pending listeners keyed by request code; an entry lives from its request until its result
     * arrives or the request throws.
     */
    private static SparseArray<PermissionListener> permissionListenerRegister = new SparseArray<>();
    /**
     * One lock guards both the registry and seed, so allocating a code and registering or removing
     * a listener each happen atomically.
     */
    private static Lock lock = new ReentrantLock();
    /**
     * The last request code handed out; getRequestCode advances it before returning, so the first
     * code is 1.
     */
    private static int seed = 0;

    /**
     * @return 是否获得了全部权限
     * 如果grantResults长度为0，则返回false
     */
    public static boolean isPermissionGranted(int[] grantResults) {
        // Null or empty results count as not granted; otherwise every entry must be granted, so
        // {GRANTED, DENIED} gives false.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param permissions          请求权限集合
     * @param permissionModuleName 请求该权限的模块名
     */
    public static void requestPermissions(String[] permissions, String permissionModuleName, PermissionCallback permissionCallback) {
        // Only the first permission gets a module name, and names are matched by position, so at
        // most one name is available for the rationale dialog.
        String[] permissionModuleNames = new String[]{permissionModuleName};
        requestPermissions(permissions, permissionModuleNames, permissionCallback);


    }


    /**
     * @param permissions           要检测的权限集合
     * @param permissionModuleNames 权限描述集合
     */
    @SuppressLint("MissingPermission")
    public static void requestPermissionsForSpecialRom(String[] permissions, String[] permissionModuleNames,
                                                       final PermissionCallback permissionCallback) {


        // With nothing to check, the callback reports granted at once and passes the same,
        // possibly null, array.
        if (null == permissions || permissions.length == 0) {


            permissionCallback.onPermissionGranted(permissions);

            return;
        }
        //用户 拒绝了的 权限
        final List<String> deniedResults = new ArrayList<>();
        //如果haspermission这系列方法在检测权限的时候出现了异常，直接调用系统检测
        final LocationPermissionBean permisisonException = new LocationPermissionBean();
        for (final String permission : permissions) {

            // Stops probing once another route owns the answer, so permissions later in the list
            // are not checked here.
            if (permisisonException.exceptioned) {
                break;
            }

            if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {

                //检测摄像头是否用户主动禁用


                PermissionSpecialRom.hasCameraPermission(new RomPermissionCallBack() {


                    @Override
                    public void onCallBack(boolean hasPermission) {
                        if (!hasPermission) {
                            deniedResults.add(permission);
                        }
                    }

                    @Override
                    public void onException() {
                        // The whole original list, not just this permission, goes to the standard
                        // request, which then answers the callback.
                        permisisonException.exceptioned = true;
                        //如果有异常，再走原生的
                        nativeOsPermission(permissions, permissionModuleNames, permissionCallback);
                    }
                });


            } else if (TextUtils.equals(permission, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    TextUtils.equals(permission, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                // Per-location state that both the probe callback and the delayed timer task read
                // and write.
                final LocationPermissionBean locationPermissionBean = new LocationPermissionBean();


                // Set before probing, so the loop ends after this permission and the end-of-method
                // summary is skipped; the timer task below reports instead.
                permisisonException.exceptioned = true;


                PermissionSpecialRom.hasLocationPermission(new RomPermissionCallBack() {

                    @Override
                    public void onCallBack(boolean hasPermission) {

                        // Records the answer for the timer; clearing permissioning also keeps a
                        // later onException from starting the standard request.
                        locationPermissionBean.permissioning = false;
                        locationPermissionBean.hasPermission = hasPermission;


                    }

                    @Override
                    public void onException() {
                        // Only an exception that comes before any answer, and before the timer has
                        // fired, falls back to the standard request.
                        if (locationPermissionBean.permissioning) {
                            // The system request answers instead, so the timer stays silent.
                            locationPermissionBean.exceptioned = true;
                            //如果有异常，再走原生的
                            nativeOsPermission(permissions, permissionModuleNames, permissionCallback);
                        }

                        locationPermissionBean.permissioning = false;
                    }
                });


                //延时1秒后在主线程汇总定位权限的检测结果


                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {

                        // Runs on the UI thread of whichever activity is on top when the timer
                        // fires, one second later, so the callback is answered there.
                        Platform.getInstance().getTopRecordActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                // Closing the window here means a probe that fails after the timer
                                // has fired no longer starts the standard request.
                                locationPermissionBean.permissioning = false;
                                if (locationPermissionBean.exceptioned) {
                                    return;
                                }


                                // If the probe never answered, hasPermission keeps its false
                                // default and the location permission counts as denied.
                                if (!locationPermissionBean.hasPermission) {

                                    deniedResults.add(permission);

                                }

                                // The report covers the location result plus any denials already
                                // recorded for permissions earlier in the list.
                                if (deniedResults.size() == 0) {
                                    permissionCallback.onPermissionGranted(permissions);
                                } else {
                                    permissionCallback.onPermissionDeclined(deniedResults.toArray(new String[
                                            deniedResults.size()]));
                                }


                            }
                        });

                    }
                };
                Timer timer = new Timer();
                // A one-shot 1000 ms delay on a new Timer thread gives the location probe that
                // long to answer.
                timer.schedule(timerTask, 1000);


            } else if (TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                PermissionSpecialRom.hasStoragePermission(new RomPermissionCallBack() {

                    @Override
                    public void onCallBack(boolean hasPermission) {

                        if (!hasPermission) {
                            deniedResults.add(permission);
                        }


                    }

                    @Override
                    public void onException() {
                        permisisonException.exceptioned = true;
                        //如果有异常，再走原生的
                        nativeOsPermission(permissions, permissionModuleNames, permissionCallback);
                    }
                });


            } else if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {

                PermissionSpecialRom.hasRecordPermission(new RomPermissionCallBack() {

                    @Override
                    public void onCallBack(boolean hasPermission) {

                        if (!hasPermission) {
                            deniedResults.add(permission);
                        }


                    }

                    @Override
                    public void onException() {
                        permisisonException.exceptioned = true;
                        //如果有异常，再走原生的
                        nativeOsPermission(permissions, permissionModuleNames, permissionCallback);
                    }
                });


            } else if (TextUtils.equals(permission, Manifest.permission.READ_PHONE_STATE)) {


                PermissionSpecialRom.hasStatePhoneStatePermission(new RomPermissionCallBack() {

                    @Override
                    public void onCallBack(boolean hasPermission) {

                        if (!hasPermission) {
                            deniedResults.add(permission);
                        }


                    }

                    @Override
                    public void onException() {
                        permisisonException.exceptioned = true;
                        //如果有异常，再走原生的
                        nativeOsPermission(permissions, permissionModuleNames, permissionCallback);
                    }
                });


            } else if (TextUtils.equals(permission, Manifest.permission.READ_CONTACTS) ||
                    TextUtils.equals(permission, Manifest.permission.WRITE_CONTACTS)) {

                PermissionSpecialRom.hasContactPHonePermission(new RomPermissionCallBack() {

                    @Override
                    public void onCallBack(boolean hasPermission) {

                        if (!hasPermission) {
                            deniedResults.add(permission);
                        }


                    }

                    @Override
                    public void onException() {
                        permisisonException.exceptioned = true;
                        //如果有异常，再走原生的
                        nativeOsPermission(permissions, permissionModuleNames, permissionCallback);
                    }
                });


            } else {


                // A permission with no probe sends the whole list through the standard request.
                permisisonException.exceptioned = true;
                //其他权限走原生的
                nativeOsPermission(permissions, permissionModuleNames, permissionCallback);


            }


        }


        // Another route already answers the callback, so no summary is sent here.
        if (permisisonException.exceptioned) {
            return;
        }


        // Reached only when every permission had a probe and none failed; if any were denied, only
        // that subset is reported.
        if (deniedResults.size() > 0) {

            permissionCallback.onPermissionDeclined(deniedResults.toArray(new String[deniedResults.size()]));

        } else {
            permissionCallback.onPermissionGranted(permissions);
        }


    }


    public static void requestPermissions(String[] permissions, String[] permissionModuleNames, PermissionCallback permissionCallback) {


        // The four vendor ROM checks here choose the probe path; every other system uses the
        // standard request.
        if (RomUtils.isFlyme() || RomUtils.isOppo() || RomUtils.isVivo() || RomUtils.isSmartisan()) {
            requestPermissionsForSpecialRom(permissions, permissionModuleNames, permissionCallback);
        } else {
            nativeOsPermission(permissions, permissionModuleNames, permissionCallback);
        }


    }

    /**
     * 安卓原生的授权申请
     */
    private static void nativeOsPermission(String[] permissions, String[] permissionModuleNames, final PermissionCallback permissionCallback) {

        // The same empty-list shortcut as the probe path: granted at once, with the same array.
        if (null == permissions || permissions.length == 0) {


            permissionCallback.onPermissionGranted(permissions);

            return;
        }


        Platform platform = Platform.getInstance();
        // Captured once, so the result callback checks rationale against this activity even if
        // another one is on top by then.
        final Activity activity = platform.getTopRecordActivity();
        List<String> permissionsNotGranted = new ArrayList<>();
        List<String> permissionNames = new ArrayList<>();

        //过滤得到没有获得授权的权限
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity,
                    permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionsNotGranted.add(permissions[i]);
                // Names are matched by position; a null or shorter names array leaves the later
                // not-granted permissions without a name.
                if (permissionModuleNames != null && permissionModuleNames.length > i) {
                    permissionNames.add(permissionModuleNames[i]);
                }
            }
        }
        if (permissionsNotGranted.size() > 0) {
            // Only the permissions still missing are requested, each request under a fresh code.
            int requestCode = getRequestCode();
            requestPermissions(permissionsNotGranted.toArray(new String[permissionsNotGranted.size()]), requestCode, new PermissionListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

                    List<String> permissionsNotGranted = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            permissionsNotGranted.add(permissions[i]);
                        }
                    }

                    // An interrupted prompt delivers empty arrays, which is not a grant.
                    if (isPermissionGranted(grantResults)) {
                        // On a full grant the callback gets the prompted subset delivered with the
                        // result, not the full list the caller passed.
                        permissionCallback.onPermissionGranted(permissions);
                    } else {
                        String[] notGrantPermissions = permissionsNotGranted.toArray(new String[permissionsNotGranted.size()]);
                        LogHelper.info(PermissionHelper.class, " onPermissionDeclined1");
                        // The declined callback fires before any dialog is built, so the dialog
                        // does not hold it up.
                        permissionCallback.onPermissionDeclined(notGrantPermissions);

                        String forbidPermissions = "";
                        for (int i = 0; i < notGrantPermissions.length; i++) {
                            // After a denial, a false rationale flag means the system will not
                            // prompt again, so only such permissions are named in the dialog.
                            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, notGrantPermissions[i]);
                            LogHelper.info(PermissionHelper.class, " s shouldShowRationale " + shouldShowRationale);
                            // A name is taken at the same index in the denied list and only while
                            // that index is within permissionNames; names A and B are joined as
                            // "A、B".
                            if (!shouldShowRationale && i < permissionNames.size()) {
                                if (TextUtils.isEmpty(forbidPermissions)) {
                                    forbidPermissions = permissionNames.get(i);
                                } else {
                                    forbidPermissions = forbidPermissions + "、" + permissionNames.get(i);
                                }
                            }

                        }

                        // No dialog appears when every denial can still be prompted again or no
                        // names were supplied.
                        if (!TextUtils.isEmpty(forbidPermissions)) {
                            AlertDialog.Builder builder = buildTipDialog(
                                    ResourseUtil.getStringArgsById(R.string.un_useable_module, forbidPermissions),
                                    ResourseUtil.getStringArgsById(R.string.tips_un_useable_permission, AppUtils.getAppName(Platform.getInstance().getContext()), forbidPermissions),
                                    ResourseUtil.getStringById(R.string.tip_okay),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            );
                            // A dialog must be shown on the UI thread; the builder is prepared
                            // here and only created and shown there.
                            if (platform.isUIThread()) {
                                Dialog dialog = builder.create();
                                dialog.setCancelable(false);
                                dialog.show();
                            } else {
                                platform.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Dialog dialog = builder.create();
                                        dialog.setCancelable(false);
                                        dialog.show();
                                    }
                                });
                            }
                        }


                    }
                }
            });
        } else {

            // Everything was already granted, so no prompt appears and the full original list is
            // reported.
            permissionCallback.onPermissionGranted(permissions);
        }
    }

    /**
     * 是否有权限
     *
     * @return true 有权限 false 无权限
     */
    public static boolean hasPermission(String permission, Context context) {
        // Checks against the given context, not the top activity.
        if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    private static void requestPermissions(String[] permissions, int requestCode, PermissionListener permissionListener) {
        if (AppUtils.isDebug()) {
            LogHelper.info(PermissionHelper.class, "请求permission,requestCode:" + requestCode);
        }
        lock.lock();
        try {
            // Registered before the request, so even a result that arrives at once finds its
            // listener.
            permissionListenerRegister.put(requestCode, permissionListener);
        } finally {
            lock.unlock();
        }
        try {
            Activity activity = Platform.getInstance().getTopRecordActivity();
            // If this throws, the entry is removed and the error logged, and the caller's callback
            // is never invoked.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } catch (Throwable throwable) {
            lock.lock();
            try {
                permissionListenerRegister.remove(requestCode);
            } finally {
                lock.unlock();
            }
            LogHelper.err(PermissionHelper.class, throwable.getMessage());
        }


    }

    /**
     * Must be called from the activity's permission-result hook; unknown or already handled codes
     * find no listener and are ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (AppUtils.isDebug()) {
            LogHelper.info(PermissionHelper.class, "处理request permission结果,requestCode:" + requestCode);
        }
        lock.lock();
        PermissionListener permissionListener;
        try {
            permissionListener = permissionListenerRegister.get(requestCode);
            // Get and remove happen under one lock, so each listener runs at most once.
            permissionListenerRegister.remove(requestCode);
        } finally {
            lock.unlock();
        }
        if (permissionListener != null) {
            // Called outside the lock, so a slow listener does not block other threads that are
            // allocating codes or registering requests.
            permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static int getRequestCode() {
        lock.lock();
        try {
            seed++;
            // Past Integer.MAX_VALUE the seed wraps to a negative value and is reset to 0, so
            // codes are never negative and that call returns 0.
            if (seed < 0) {
                seed = 0;
            }
            return seed;
        } finally {
            lock.unlock();
        }
    }


    public static Dialog getTipDialog(String title, String content, String confirm, DialogInterface.OnClickListener okListener) {
        // Builds a fresh dialog for the caller without showing it.
        return buildTipDialog(title, content, confirm, okListener).create();
    }

    private static AlertDialog.Builder buildTipDialog(String title, String content, String confirm, DialogInterface.OnClickListener okListener) {
        // The dialog is owned by the activity on top at build time; with no negative button, the
        // positive button is the only way out of it, since it cannot be cancelled.
        AlertDialog.Builder builder = new AlertDialog.Builder(Platform.getInstance().getTopRecordActivity())
                .setIcon(android.R.drawable.btn_dialog)
                .setTitle(title)
                .setMessage(content);
        builder.setCancelable(false);
        builder.setPositiveButton(confirm, okListener);
        return builder;
    }

}
