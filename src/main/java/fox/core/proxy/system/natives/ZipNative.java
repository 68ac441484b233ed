/*
 * Exposes image compression, zip compression and decompression to the bridge, gating each request
 * behind a runtime request for external storage read and write access. call builds a
 * PermissionCallback that runs invoke only after the grant. On decline it replies code "2" with a
 * localized no-file-permission message. invoke checks param and hands it, with the callback, to
 * ZipUtil, which does the work and replies. Image compression runs on a new thread, and the zip
 * operations on the caller's thread.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.cons.GlobalCode;
import fox.core.proxy.utils.ZipUtil;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

public class ZipNative implements INative {

    @Override
    public void call(final String action, final String param, final ICallback callback) {
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                invoke(action, param, callback);
            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                callback.run("2", ResourseUtil.getStringById(R.string.proxy_permission_no_file), "");
            }
        };
        // The rationale strings pair with the permissions by position: read first, write second.
        String permissions[] = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String rationales[] = new String[]{ResourseUtil.getStringById(R.string.read_phone_storage),
                ResourseUtil.getStringById(R.string.write_phone_storage)};
        PermissionHelper.requestPermissions(permissions, rationales, permissionCallback);

    }

    /**
     * invoke is public and runs without the permission request when called directly. An empty
     * param is rejected before the action is matched, so even an unknown action with no param gets
     * COMPRESS_EXCEPTION_EMPTY_PARAMS.
     */
    public void invoke(final String action, final String param, final ICallback callback) {
        if (TextUtils.isEmpty(param)) {
            callback.run(GlobalCode.Compress.COMPRESS_EXCEPTION_EMPTY_PARAMS, GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_EXCEPTION_EMPTY_PARAMS), "");
            return;
        }

        try {
            //图片压缩放在子线程执行
            if ("compressImage".equalsIgnoreCase(action)) {
                // The call returns as soon as the thread starts. ZipUtil replies through callback
                // from that thread, and exceptions thrown there do not reach the catch below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ZipUtil.getBitmap(param, callback);
                    }
                }).start();
                return;
            }
            //本地文件解压
            if ("decompress".equalsIgnoreCase(action)) {
                ZipUtil.decompress(param, callback);
                return;
            }
            if ("compress".equalsIgnoreCase(action)) {
                ZipUtil.compress(param, callback);
                return;
            }

            // invalid actions
            callback.run("2", "unknown action", "");
        } catch (Exception e) {
            LogHelper.err(ZipNative.class, e.getMessage());
            callback.run("2", e.getMessage(), "");
        }
    }


    @Override
    public void init(Context context) {

    }

}
