/*
 * Stand-in for the Baidu face liveness SDK (a device service, not served). Its licence check stays
 * in force: init refuses, as the licence cannot be verified here. The liveness run itself takes its
 * picture from the device camera, the way the punch screen takes one.
 */
package com.baidu.idl.facelive.api;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;

import com.baidu.idl.face.platform.ui.utils.ErrorCodeUtils;
import com.baidu.idl.facelive.api.callback.InitCallback;
import com.baidu.idl.facelive.api.callback.LivenessCallback;
import com.baidu.idl.facelive.api.entity.FaceLiveConfig;
import com.baidu.idl.facelive.api.entity.InitOption;
import com.baidu.idl.facelive.api.entity.LivenessResult;
import com.baidu.liantian.ac.RequestInfo;

import java.io.ByteArrayOutputStream;

public class FaceLiveManager {

    public static final int ERROR_LICENSE = -10;
    private static final FaceLiveManager INSTANCE = new FaceLiveManager();
    private FaceLiveConfig config = new FaceLiveConfig();

    public static FaceLiveManager getInstance() {
        return INSTANCE;
    }

    /**
     * Always refused: the licence cannot be verified here.
     */
    public void init(Context context, InitOption option, InitCallback callback) {
        callback.onError(ERROR_LICENSE, "license verification failed");
    }

    public FaceLiveConfig getFaceConfig() {
        return config;
    }

    public void setFaceConfig(FaceLiveConfig config) {
        this.config = config;
    }

    /**
     * Takes the face picture with the camera app; a picture gives safety code 1 and the JPEG as
     * Base64, a cancelled camera ErrorCodeUtils.CODE_CANCELLED.
     */
    public void startFaceLiveness(Activity activity, Object sessionParams, LivenessCallback callback) {
        CaptureFragment fragment = new CaptureFragment();
        fragment.callback = callback;
        fragment.quality = Math.max(10, Math.min(100, config.getCompressValue()));
        activity.getFragmentManager().beginTransaction().add(fragment, "face_liveness").commitAllowingStateLoss();
    }

    public void release() {
    }

    /**
     * Headless fragment that owns the camera request.
     */
    public static class CaptureFragment extends Fragment {
        LivenessCallback callback;
        int quality;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Bitmap picture = resultCode == Activity.RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
            RequestInfo info = new RequestInfo();
            if (picture != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                picture.compress(Bitmap.CompressFormat.JPEG, quality, out);
                info.data.put(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback != null) {
                callback.onLivenessResult(new LivenessResult(picture != null ? 1 : ErrorCodeUtils.CODE_CANCELLED, picture != null ? info : null));
            }
        }
    }
}
