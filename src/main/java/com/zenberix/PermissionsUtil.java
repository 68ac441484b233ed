/*
 * Singleton that finds which of a given set of runtime permissions are missing, requests them
 * through PermissionActivity, and reports the outcome to a PermissionListener. checkPermission
 * stores the listener and activity on the shared instance and fills requestList.
 * PermissionActivity later calls onRequestPermissionsResult, which reads those same fields. A new
 * check started before the previous one reports back therefore replaces the earlier listener.
 * Helper methods show a prompt dialog and open the app's system settings page.
 */
package com.zenberix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe：权限申请工具类
 */
public class PermissionsUtil {

    private final String TAG = "PermissionsUtil";

    /**
     * Passed by PermissionActivity with its request; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    public static int REQUEST_PERMISSION_CODE = 322;
    /** 申请集合*/
    private List<String> requestList = new ArrayList<>();
    /** 权限申请结果*/
    private PermissionListener pListener;
    /**
     * Activity from the latest checkPermission call, used for the rationale check and for the
     * prompt dialog.
     */
    private Activity activity;


    /** 单例*/
    private static volatile PermissionsUtil instance = null;
    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the lock makes sure only one instance is created.
     */
    public static PermissionsUtil getInstance(){
        if(instance == null){
            synchronized (PermissionsUtil.class){
                if(instance == null){
                    instance = new PermissionsUtil();
                }
            }
        }
        return instance;
    }
    private PermissionsUtil(){}

    /**
     * 申请权限
     * 使用透明Activity申请权限
     * */
    public void checkPermission(Activity activity,String[] perms, PermissionListener pListener){
        // Kept on the singleton because the result comes back later through PermissionActivity, in
        // a separate call.
        this.pListener = pListener;
        this.activity = activity;
        //清除申请列表
        requestList.clear();
        //6.0以上需要动态申请权限
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Only permissions not yet granted are collected; for example, with camera granted and
            // location not, requestList holds just location.
            for (int i = 0; i < perms.length; i++) {
                if(ContextCompat.checkSelfPermission(activity, perms[i]) != PackageManager.PERMISSION_GRANTED){
                    Log.d(TAG,"无当前权限" + perms[i]);
                    requestList.add(perms[i]);
                }
            }
            if(requestList.size() >0){
                Log.d(TAG,"需申请 " + requestList.size() + " 个权限");
                Intent intent = new Intent(activity,PermissionActivity.class);
                // The raw cast relies on requestList having been created as an ArrayList;
                // PermissionActivity reads it back under the same key.
                intent.putStringArrayListExtra("requestList",(ArrayList)requestList);
                activity.startActivity(intent);
            }else {
                Log.d(TAG,"不需要申请权限");
                // There is nothing to ask for, so the listener is told synchronously, before
                // checkPermission returns.
                pListener.onGranted();
            }
        }else {
            // Before API 23 permissions are granted at install time, so success is reported at
            // once.
            pListener.onGranted();
        }
    }

    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults){
        List<String> deniedList = new ArrayList<String>();
        List<String> neverRemindList = new ArrayList<String>();
        // Results carrying any other request code are dropped without calling the listener.
        if(requestCode == REQUEST_PERMISSION_CODE){
            // An empty result array (request interrupted) reports all requested permissions as denied.
            if (grantResults.length > 0) {
                deniedList.clear();
                for (int i = 0; i < grantResults.length; i++){
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // Entries in permissions and grantResults correspond by index; each denied
                        // permission is added here and may also go to neverRemindList.
                        deniedList.add(permissions[i]);
                        //用户选择了否且不再提醒(shouldShowRequestPermissionRationale返回false)
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])){
                            neverRemindList.add(permissions[i]);
                        }
                    }
                }

                if(deniedList.size() > 0){
                    //被拒绝的权限
                    pListener.onDenied(deniedList);
                }else {
                    //授权成功
                    pListener.onGranted();
                }

                // Runs after onDenied, and every entry here is also in deniedList, so such a
                // listener receives both calls.
                if(neverRemindList.size()>0){
                    //申请权限时选择了不再提醒后的相关操作
                    pListener.onNeverRemind(neverRemindList);
                }

            }else {
                Log.d(TAG,"权限申请被中断或取消");
                // A copy is passed, so a later checkPermission clearing requestList does not
                // change the listener's list.
                pListener.onDenied(new ArrayList<String>(requestList));
            }
        }
    }

    /**
     * 提示-跳转权限设置界面
     * */
    public void showPromptDialog(String title,String typeHint){
        // Builds the dialog on the activity saved by the last checkPermission call, so that call
        // must have run first.
        AlertDialog.Builder dialog =  new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(typeHint + "\n"+ "是否进入权限设置界面?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                     }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //跳往设置
                        openSettingPage(activity);
                    }
                });
        dialog.create().show();
    }

    //跳往权限设置页
    public void openSettingPage(Activity activity){
        // A package URI with this app's name opens the system app details screen for this app
        // itself.
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        String action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        activity.startActivity(new Intent(action, uri));
    }


    //申请权限举例
    public void example(Activity activity){
        // Each of the four permissions is checked separately, and only the ones not yet granted
        // are requested.
        String[] perms = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CALENDAR,
        };

        // The anonymous subclass overrides two callbacks and leaves onDenied as the empty base
        // version.
        PermissionsUtil.getInstance().checkPermission(activity,perms,new OnPermsResultCallback(){
            @Override
            public void onGranted() {
                //申请权限成功--执行后续操作
            }
            @Override
            public void onNeverRemind(List<String> deniedList) {
                //申请权限失败--弹窗引导用户开启对应权限
                PermissionsUtil.getInstance().showPromptDialog("权限提醒","当前应用缺少必要的权限,请在设置里开启相应权限");
            }
        });
    }






}
