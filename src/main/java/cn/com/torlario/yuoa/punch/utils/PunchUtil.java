/*
 * Helper methods for the clock-in screen: opening PunchCardActivity, requesting storage and
 * location permissions, building a Baidu map marker from the user's avatar, and asking the user to
 * turn on GPS. The methods share no state and can be called in any order.
 */
package cn.com.torlario.yuoa.punch.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.punch.PunchCardActivity;
import cn.com.torlario.yuoa.view.CircleImageView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenberix.OnPermsResultCallback;
import com.zenberix.PermissionsUtil;

import java.util.List;

public class PunchUtil {
    /**
     * 打开打卡页面
     */
    public static void openPunchPage(Activity activity) {
        activity.startActivity(new Intent(activity, PunchCardActivity.class));
    }

    /**
     * 申请存储与定位权限
     */
    public static void checkSelfPermission(Activity activity) {
        if (activity == null) {
            return;
        }
        // Granting needs no action; when a permission is denied with never-ask-again, a prompt
        // points the user to the system settings.
        String[] mPermissionList = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

        PermissionsUtil.getInstance().checkPermission(activity, mPermissionList, new OnPermsResultCallback() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onNeverRemind(List<String> deniedList) {
                PermissionsUtil.getInstance().showPromptDialog("权限提醒", "当前应用缺少必要的权限,请在设置里开启相应权限");
            }
        });
    }

    /**
     * 百度地图的个人头像
     */
    public static void loadLocAvator(Context context, String url, BitmapDescriptor bitmapDescriptor) {
        // The one-element array lets the anonymous Glide target assign a descriptor; the image
        // loads asynchronously, so that assignment happens after this method has returned.
        BitmapDescriptor[] descriptors = new BitmapDescriptor[]{bitmapDescriptor};

        View locAvatorView = LayoutInflater.from(context).inflate(R.layout.view_location_avator, null);
        CircleImageView imageView = locAvatorView.findViewById(R.id.loc_avator);

        Glide.with(context).load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);
                // fromView renders the inflated layout after the avatar is set, so the descriptor
                // shows the downloaded picture.
                descriptors[0] = BitmapDescriptorFactory.fromView(locAvatorView);
            }
        });
    }

    /**
     * 检查当前手机是否打开定位开关
     */
    public static void checkEnableGPS(Activity activity) {
        if (activity == null) {
            return;
        }
        // A prompt appears only when GPS is off; confirming hands over to BdMapUtil to open the
        // location settings, and cancelling just closes it.
        if (!BdMapUtil.getGpsStatus(activity)) {
            AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("").setMessage("打卡需要开启定位功能\n是否跳转设置界面?").setNegativeButton("取消", (dialog1, which) -> dialog1.dismiss()).setPositiveButton("确定", (dialog12, which) -> {
                dialog12.dismiss();
                BdMapUtil.goToOpenGps(activity);
            }).create();
            dialog.show();
        }
    }
}
