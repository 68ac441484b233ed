/*
 * Transparent activity that asks the system for the permissions passed in its launch intent and
 * hands the answer back to the PermissionsUtil singleton. PermissionsUtil.checkPermission starts
 * it with a string list extra under "requestList". The result arrives in
 * onRequestPermissionsResult, is forwarded to the singleton, and then the activity finishes
 * itself.
 */
package com.zenberix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.List;

/**
 * @describe：透明权限申请页
 */
public class PermissionActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //背景透明
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        // Skipped when the activity is recreated, so the permission dialog is not launched a
        // second time.
        if (savedInstanceState != null) return;
        List<String> permsList = getIntent().getStringArrayListExtra("requestList");
        if(permsList != null && permsList.size() != 0){
            String[] perms = permsList.toArray(new String[permsList.size()]);
            ActivityCompat.requestPermissions(this, perms ,PermissionsUtil.REQUEST_PERMISSION_CODE);
        }else {
            Log.d("TAG"," permissions is empty");
        }
    }

    /**
     * 监听页面点击事件
     * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports every touch as handled, so taps on the transparent page have no other effect.
        return true;
    }

    /**
     * 权限申请返回结果
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is forwarded before finish(), so the listener sees it even though this page
        // closes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //回调权限申请结果
        PermissionsUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        //销毁Activity
        this.finish();
    }
}
