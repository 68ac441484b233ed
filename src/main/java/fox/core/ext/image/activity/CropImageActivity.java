package fox.core.ext.image.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.alibaba.android.arouter.facade.annotation.Route;

import fox.core.ext.jsapi.mediahelper.CropImageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture (cropType 0) or picks one (1) and cuts it, centred, to the ratio ("w:h"). The
 * result carries cropPath, the JPEG of the cut picture.
 */
@Route(path = "/obnozo_media/CropImageActivity")
public class CropImageActivity extends Activity {

    private static final int REQUEST_IMAGE = 1;
    private File taken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("taken");
            taken = path != null ? new File(path) : null;
            return;
        }
        Intent source;
        if (getIntent().getIntExtra("cropType", CropImageHelper.CROP_TYPE_GALLERY) == CropImageHelper.CROP_TYPE_CAMERA) {
            taken = MediaFiles.newFile(null, "IMG_", "jpg");
            source = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            MediaFiles.output(this, source, taken);
        } else {
            source = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        }
        startActivityForResult(source, REQUEST_IMAGE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (taken != null) {
            outState.putString("taken", taken.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            File picture = taken != null ? taken : MediaFiles.copy(this, data.getData());
            Bitmap image = BitmapFactory.decodeFile(picture.getAbsolutePath());
            if (image == null) {
                throw new IOException("not a picture: " + picture);
            }
            Bitmap cut = cut(image, ratio(getIntent().getStringExtra("ratio")));
            File result = MediaFiles.newFile(null, "CROP_", "jpg");
            try (FileOutputStream out = new FileOutputStream(result)) {
                cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra("cropPath", result.getAbsolutePath()));
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_FIRST_USER);
        }
        finish();
    }

    /**
     * Width over height of "w:h", "w/h" or a number; 0 when none is given.
     */
    static float ratio(String ratio) {
        if (ratio == null || ratio.trim().isEmpty()) {
            return 0;
        }
        String[] parts = ratio.trim().split("[:/]");
        return parts.length == 2 ? Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]) : Float.parseFloat(parts[0]);
    }

    private static Bitmap cut(Bitmap image, float ratio) {
        if (ratio <= 0) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (width > height * ratio) {
            width = Math.round(height * ratio);
        } else {
            height = Math.round(width / ratio);
        }
        return Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
    }
}
