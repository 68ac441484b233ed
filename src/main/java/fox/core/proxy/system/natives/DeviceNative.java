package fox.core.proxy.system.natives;

import android.Manifest;
import android.content.Context;

import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.Platform;
import fox.core.util.DeviceInfo;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import org.json.JSONObject;

/**
 * DeviceNative is acts as a proxy while use js call the device related methods.
 */
public class DeviceNative implements INative {

	private final Class TAG = DeviceNative.class;

	@Override
	public void init(Context ctx) {
	}

	/**
	 * 调用设备模块方法。
	 *
	 * @param action 模块方法名称
	 *               options 方法挂载参数
	 *               callback 回调对象
	 */
	@Override
	public void call(final String action, final String options,
                     final ICallback callback) {
        // Exceptions here are logged and reported with "2". Action names are matched
        // case-insensitively, and other actions are reported with "2".
        final Context context = Platform.getInstance().getContext();
        try {
            
            if ("dial".equalsIgnoreCase(action)) {
                PermissionCallback permissionCallback = new PermissionCallback() {

                    @Override
                    public void onPermissionGranted(String[] permission) {
                        try
                        {
                            DeviceInfo.dial(context, options);
                            LogHelper.info(TAG, "dial success ");
                            callback.run("0", "OK", "");
                        } catch (Exception e) {
                            LogHelper.info(TAG, "dial faild with msg " + e.getMessage());
                            callback.run("2", e.getMessage(), "");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPermissionDeclined(String[] permission) {
                        LogHelper.info(TAG, "没有授权");
                        callback.run("2",
                                ResourseUtil.getStringById(R.string.proxy_refuse_dial_permisson), "");
                    }

                };
                // When the permission is already held, this dials at once. An exception on this
                // path reaches the outer catch, which, like the granted handler, reports "2" with
                // the message.
                if (PermissionHelper.hasPermission(Manifest.permission.CALL_PHONE, context)) {
                    DeviceInfo.dial(context, options);
                    callback.run("0", "OK", "");
                } else {
                    PermissionHelper.requestPermissions(new String[] {
                            Manifest.permission.CALL_PHONE
                    }, ResourseUtil.getStringById(R.string.call_phone), permissionCallback);
                }

            }else if ("getCurrentType".equalsIgnoreCase(action)) {
                JSONObject result = new JSONObject();
                // The reply is {"netType": value from DeviceInfo.getCurrentType}.
                result.put("netType",DeviceInfo.getCurrentType(context));
                LogHelper.info(TAG, "getCurrentType success with value " + result.toString());
                callback.run("0", "OK", result);
            } else {
                callback.run("2", "unknown action " + action, "");
            }
        } catch (Exception e) {
            LogHelper.info(TAG, "DeviceNative error " + e.getMessage());
            callback.run("2", e.getMessage(), "");
        }

	}

}
