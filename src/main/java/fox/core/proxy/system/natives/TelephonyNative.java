/*
 * Serves phone identity queries for the IMEI, IMSI and phone number, but only behind a
 * READ_PHONE_STATE permission request. call only builds a permission callback. invoke runs later,
 * once permission is granted, while a refusal answers with code "2" and a localized message.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.content.Context;

import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.util.ResourseUtil;
import fox.core.util.TelephonyUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

/**
 * 标准的调用方式，需要继承实现 INative 接口
 */
public class TelephonyNative implements INative {
    @Override
    public void call(final String action, final String params, final ICallback callback) {
        // action, params and callback are final so this callback can use them after the permission
        // result comes back.
        PermissionCallback permCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissionsGranted) {
                // Unknown actions also go through the permission request before getting their
                // "unknown action" reply.
                invoke(action, params, callback);
            }
            @Override
            public void onPermissionDeclined(String[] permissionsDenied) {
                String message = ResourseUtil.getStringById(R.string.proxy_no_permisson_phone_state);
                // On refusal invoke is not run; the caller gets code "2" with the localized
                // no-permission text.
                callback.run("2", message, "");
            }
        };
        //请求权限
        PermissionHelper.requestPermissions(new String[] {
            Manifest.permission.READ_PHONE_STATE,
        }, ResourseUtil.getStringById(R.string.phone_state), permCallback);
    }

    /**
     * 执行动作
     */
    public void invoke(String action, String params, ICallback callback) {
        try {
            if ("getIMEI".equalsIgnoreCase(action)) {
                // 返回参数
                String str = TelephonyUtil.getIMEI();
                callback.run("0", "", str);
            } else if ("getIMSI".equalsIgnoreCase(action)) {
                // 返回参数
                String str = TelephonyUtil.getIMSI();
                callback.run("0", "", str);
            } else if ("getNumber".equalsIgnoreCase(action)) {
                // 返回参数
                String str = TelephonyUtil.getNumber();
                callback.run("0", "", str);
            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            // Errors also use code "2", the same as an unknown action, so callers must read the
            // message to tell them apart.
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * 预先执行的动作
     */
    @Override
    public void init(Context context) {
    }

}
