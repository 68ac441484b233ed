/*
 * Wraps the face-liveness SDK behind static helpers: initSdk initialises LH, initLicense applies
 * liveness settings and initialises FaceLiveManager, and startCollect runs one capture. Each
 * capture reports a code, a message and an image string through OnLivenessListener. The init
 * outcome lives in static fields that the init callback writes and startCollect reads, so
 * initLicense must have reported success before startCollect can start a capture.
 * requestPermissions asks for camera and storage runtime permissions, and release calls release on
 * the FaceLiveManager instance.
 */
package com.baidu.idl.face;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.baidu.idl.face.platform.ui.utils.ErrorCodeUtils;
import com.baidu.idl.facelive.api.FaceLiveManager;
import com.baidu.idl.facelive.api.callback.InitCallback;
import com.baidu.idl.facelive.api.callback.LivenessCallback;
import com.baidu.idl.facelive.api.entity.FaceLiveConfig;
import com.baidu.idl.facelive.api.entity.FaceLivenessType;
import com.baidu.idl.facelive.api.entity.InitOption;
import com.baidu.idl.facelive.api.entity.LivenessResult;
import com.baidu.idl.facelive.api.entity.LivenessValueModel;
import com.baidu.liantian.ac.LH;
import com.baidu.liantian.ac.RequestInfo;

import java.util.ArrayList;
import java.util.List;

public class BdFaceLiveUtil {

    private static final String LICENSE_FILE_NAME = "idl-license.face-android";
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    /**
     * Written only by the initLicense callback; it stays false until onSuccess runs.
     */
    private static boolean mIsInitSuccess;
    private static final String TAG = "BdFcaeLiveUtil";
    /**
     * Together with errDesc, holds the last init error; before any error they read 0 and "", so a
     * failed startCollect reports the message "0 ".
     */
    private static int errCode;
    private static String errDesc = "";

    public static void initSdk(Context mContext) {
        try {
            // Both calls get the application context rather than the caller's context, and
            // setAgreePolicy runs before init.
            LH.setAgreePolicy(
                    mContext.getApplicationContext(), true);
            LH.init(mContext.getApplicationContext(), LICENSE_KEY, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void initLicense(Context mContext) {
        try {
            // Liveness settings are applied before init starts.
            setConfig();
            InitOption initOption = new InitOption();
            initOption.licenseKey = LICENSE_KEY;
            initOption.licenseFileName = LICENSE_FILE_NAME;
            // The outcome arrives through the callback rather than a return value, so
            // mIsInitSuccess may still be false right after this call returns.
            FaceLiveManager.getInstance().init(mContext, initOption, new InitCallback() {
                @Override
                public void onSuccess(int code, String msg) {
                    mIsInitSuccess = true;
                }

                @Override
                public void onError(int code, String msg) {
                    mIsInitSuccess = false;
                    errCode = code;
                    errDesc = msg;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean setFaceConfig(Context mContext) {
        try {
            // 设置活体阈值等配置信息
            FaceLiveConfig mFaceConfig = FaceLiveManager.getInstance().getFaceConfig();
            // 设置质量等级
            mFaceConfig.setQualityLevel(mContext, 0);

            // 获取活体类型设置
            FaceLivenessType faceLivenessType = FaceLivenessType.ACTIONLIVENESS;
            LivenessValueModel mLivenessModel =
                    FaceLiveManager.getInstance().getFaceConfig().getLivenessValueModel(faceLivenessType);
            mLivenessModel.actionRandomNumber = 1;
            mFaceConfig.setFaceLivenessType(faceLivenessType, mLivenessModel);
            mFaceConfig.setCompressValue(300);
            mFaceConfig.setSound(true);
            mFaceConfig.setOpenRecord(false);
            mFaceConfig.setShowResultView(false);
            mFaceConfig.setOutputImageType(0);
            mFaceConfig.setIsShowTimeoutDialog(false);

            FaceLiveManager.getInstance().setFaceConfig(mFaceConfig);
        } catch (Exception e) {
            Log.e("TAG", "配置失败 = " + e.getMessage());
            return false;
        }

        return true;
    }

    public static void startCollect(final Activity mContext, final OnLivenessListener onDetectListener) {
        if (!mIsInitSuccess) {
            // Without a successful init, the listener gets code -1, the stored error code and
            // description joined by a space, and an empty image, and no capture starts.
            onDetectListener.onResult(-1, errCode + " " +errDesc, "");
            return;
        }
        FaceLiveManager.getInstance().startFaceLiveness(mContext, null, new LivenessCallback() {
            @Override
            public void onLivenessResult(LivenessResult result) {
                if (result == null) {
                    return;
                }
                try {
                    int code = result.getSafetyCode();
                    String message = "";
                    // A safety code of 1 counts as success; any other code is looked up through
                    // ErrorCodeUtils as a string resource id.
                    if (code == 1) {
                        message = "采集成功";
                    } else {
                        message = mContext.getResources().getString(ErrorCodeUtils.getCodeMessage(code));
                    }
                    final RequestInfo data = result.getRequestInfo();
                    final String codeFinal = code + "";
                    final String messageFinal = message;
                    // The listener is called on this new background thread, so a listener that
                    // touches views must switch to the UI thread itself.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null) {
                                // The first entry of the request data is passed to the listener as
                                // the image string.
                                String imageBase64 = data.data.optString(0);
                                Log.e(TAG, "imageBase64 length = " + imageBase64.length());
                                if (onDetectListener != null) {
                                    onDetectListener.onResult(Integer.parseInt(codeFinal), messageFinal, imageBase64);
                                }
                            } else {
                                if (onDetectListener != null) {
                                    // Without request info, the listener still gets the code and
                                    // message, with an empty image.
                                    onDetectListener.onResult(Integer.parseInt(codeFinal), messageFinal, "");
                                }
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Selects action liveness with one random action, hides the result view and writes the config
     * back to the FaceLiveManager singleton; failures are only printed.
     */
    private static void setConfig() {
        try {
            // 获取活体类型设置
            FaceLivenessType faceLivenessType = FaceLivenessType.ACTIONLIVENESS;
            FaceLiveConfig config = FaceLiveManager.getInstance().getFaceConfig();
            LivenessValueModel mLivenessModel = config.getLivenessValueModel(faceLivenessType);
            mLivenessModel.actionRandomNumber = 1;
            config.setFaceLivenessType(faceLivenessType, mLivenessModel);
            config.setShowResultView(false);
            FaceLiveManager.getInstance().setFaceConfig(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void release() {
        FaceLiveManager.getInstance().release();
    }

    /**
     * 请求权限
     */
    public static void requestPermissions(Activity activity, int requestCode) {
        try {
            // Below Android 6.0, permissions are granted at install time, so there is nothing to
            // request.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            List<String> permissionList = new ArrayList<>();
            if (activity.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // Requests only the permissions still missing, in one call; the outcome reaches the
            // activity's onRequestPermissionsResult with requestCode.
            if (permissionList.size() >= 1) {
                String[] reqPermissions = new String[permissionList.size()];
                for (int i = 0; i < reqPermissions.length; i++) {
                    reqPermissions[i] = permissionList.get(i);
                }
                activity.requestPermissions(reqPermissions, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the code, message and image of one capture; resultCode is -1 when init had not
     * succeeded.
     */
    public interface OnLivenessListener {
        void onResult(int resultCode, String errMsg, String image);
    }
}
