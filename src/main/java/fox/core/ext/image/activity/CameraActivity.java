package fox.core.ext.image.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.alibaba.android.arouter.facade.annotation.Route;

import fox.core.ext.jsapi.mediahelper.CameraParam;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes a picture or a video with the device's camera app into the requested path. The result
 * carries deviceResult: the picture paths as a list, or the video path.
 */
@Route(path = "/obnozo_media/CameraActivity")
public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;
    private File target;
    private boolean video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("target") != null) {
            video = savedInstanceState.getBoolean("video");
            target = new File(savedInstanceState.getString("target"));
            return;
        }
        String format = getIntent().getStringExtra(CameraParam.PARAM_FORMAT);
        video = "mp4".equalsIgnoreCase(format);
        target = MediaFiles.newFile(getIntent().getStringExtra(CameraParam.PARAM_FILE_PATH), video ? "VID_" : "IMG_",
                format == null ? "jpg" : format);
        Intent capture = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        MediaFiles.output(this, capture, target);
        if (getIntent().getBooleanExtra(CameraParam.PARAM_FRONT, false)) {
            capture.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        int seconds = getIntent().getIntExtra(CameraParam.PARAM_VIDEO_MAXIMUM_DURATION, 0);
        if (video && seconds > 0) {
            capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, seconds);
        }
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (android.content.ActivityNotFoundException noCameraApp) {
            setResult(RESULT_FIRST_USER);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (target != null) {
            outState.putString("target", target.getAbsolutePath());
            outState.putBoolean("video", video);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || !target.isFile() || target.length() == 0) {
            target.delete();
            setResult(resultCode == RESULT_OK ? RESULT_FIRST_USER : RESULT_CANCELED);
        } else if (video) {
            setResult(RESULT_OK, new Intent().putExtra(CameraParam.PARAM_DEVICE_RESULT, target.getAbsolutePath()));
        } else {
            ArrayList<String> pictures = new ArrayList<>();
            pictures.add(target.getAbsolutePath());
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(CameraParam.PARAM_DEVICE_RESULT, pictures));
        }
        finish();
    }
}
