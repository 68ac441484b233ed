package fox.core.ext.jsapi;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Size;

import fox.core.Platform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one camera (1 back, 2 front) can take: its picture and video resolutions.
 */
class MediaCameraManager {

    private final int index;

    MediaCameraManager(int index) {
        this.index = index;
    }

    Object getJsCamera() throws JSONException {
        JSONObject camera = new JSONObject();
        camera.put("index", String.valueOf(index));
        JSONArray pictureResolutions = new JSONArray();
        JSONArray videoResolutions = new JSONArray();
        StreamConfigurationMap map = configurationMap();
        if (map != null) {
            Size[] pictures = map.getOutputSizes(ImageFormat.JPEG);
            for (int i = 0; pictures != null && i < pictures.length; i++) {
                pictureResolutions.put(pictures[i].getWidth() + "*" + pictures[i].getHeight());
            }
            Size[] videos = map.getOutputSizes(MediaRecorder.class);
            for (int i = 0; videos != null && i < videos.length; i++) {
                videoResolutions.put(videos[i].getWidth() + "*" + videos[i].getHeight());
            }
        }
        camera.put("supportedImageResolutions", pictureResolutions);
        camera.put("supportedVideoResolutions", videoResolutions);
        return camera;
    }

    private StreamConfigurationMap configurationMap() {
        CameraManager manager = (CameraManager) Platform.getInstance().getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        int facing = index == 2 ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer lens = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lens != null && lens == facing) {
                    return characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            return null;
        }
        return null;
    }
}
