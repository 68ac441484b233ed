/*
 * Exercises the Camera and Gallery modules without a real camera app or picker. A page sends a
 * request, the module starts its own screen for a result, and answerScreen plays the device's
 * part, passing each result back up the chain. The pictures are small single-colour JPEGs written
 * to files or streams. The tests cover a capture with a compressed copy, picking by file URI and
 * by content URI, cropping to a ratio, saving into MediaStore, and the preview reporting which
 * image was long-pressed.
 */
package fox.core.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import fox.core.file.FileAccessor;
import fox.test.AppRun;
import fox.test.Page;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaModulesTest {

    private final AppRun run = new AppRun();

    private Page page() {
        // All four permissions are granted up front, so no module stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Page.open(run, "_www/oa-app/index.html");
    }

    private static void picture(File file, int width, int height) throws Exception {
        // Parent folders are created because the target paths under _doc or DCIM may not exist yet
        // in the test's storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(out, width, height);
        }
    }

    private static void picture(OutputStream out, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The image is a single opaque colour at quality 90. The width and height passed in set
        // the aspect ratio that the crop test depends on.
        bitmap.eraseColor(0xFF2E7D32);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /**
     * Starts the screen the page's module asked for, lets it ask the device (camera app or
     * picker), answers that with the result, and hands the screen's own result back.
     */
    private Activity answerScreen(Page page, int deviceResult, Intent deviceData, DeviceAction onDevice) throws Exception {
        // Idling first lets the module post its request for a result before the shadow is asked
        // for it.
        AppRun.idle();
        ShadowActivity.IntentForResult forScreen = shadowOf(page.activity).getNextStartedActivityForResult();
        // The module's screen is actually started, so the request it makes to the device can be
        // captured next.
        Activity screen = run.start(forScreen.intent);
        ShadowActivity.IntentForResult forDevice = shadowOf(screen).getNextStartedActivityForResult();
        if (onDevice != null) {
            // The callback runs before the result is delivered, so files the device writes exist
            // when the screen handles the result.
            onDevice.act(forDevice.intent);
        }
        shadowOf(screen).receiveResult(forDevice.intent, deviceResult, deviceData);
        // Handling the device's result must finish the module's screen. Only after that are the
        // screen's result code and data read and passed back.
        assertTrue(screen.isFinishing());
        // The result is delivered under the original request intent, so it reaches the request the
        // module made.
        shadowOf(page.activity).receiveResult(forScreen.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /**
     * Acts on the device's request intent and may throw, so stream writes can sit directly inside
     * a lambda.
     */
    interface DeviceAction {
        void act(Intent request) throws Exception;
    }

    @Test
    public void aCapturedPictureComesBackWithItsCompressedCopy() throws Exception {
        Page page = page();
        String asked = page.send("Camera", "captureImage", "{\"options\":{\"filename\":\"_doc/gallery/\",\"index\":\"1\"}}");
        // The result data is an empty Intent, because the picture arrives through the EXTRA_OUTPUT
        // address written below.
        answerScreen(page, Activity.RESULT_OK, new Intent(), capture -> {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            // The camera app writes through the address it is handed.
            try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                picture(out, 1200, 900);
            }
        });

        String[] answer = page.await(asked);
        assertEquals("0", answer[0]);
        JSONObject captured = new JSONObject(answer[2]).getJSONObject("capturedFile");
        // convert2AbsFullPath turns the _doc-style compressPath from the answer into a file on
        // disk.
        File compressed = new File(FileAccessor.getInstance().convert2AbsFullPath(captured.getString("compressPath")));
        // The stored path keeps the requested _doc/gallery/ prefix, followed by a name starting
        // with IMG_.
        assertTrue(captured.getString("path").startsWith("_doc/gallery/IMG_"));
        assertTrue(compressed.isFile() && compressed.length() > 0);
        // A captureImage request with index 3 and no filename answers 53002.
        assertEquals("53002", page.call("Camera", "captureImage", "{\"options\":{\"index\":\"3\"}}")[0]);
    }

    @Test
    public void aPickedPictureIsCopiedIntoTheSandbox() throws Exception {
        Page page = page();
        // The picked file sits in the app's external files directory, so Uri.fromFile gives a file
        // URI that the module can read.
        File picked = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/holiday.jpg");
        picture(picked, 400, 300);
        String asked = page.send("Gallery", "pick", "{\"pickType\":\"1\",\"options\":{\"filter\":\"image\",\"filename\":\"_doc/picked/\"}}");
        answerScreen(page, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)), null);

        JSONArray files = new JSONObject(page.await(asked)[2]).getJSONArray("tempFiles");
        assertEquals(1, files.length());
        File copy = new File(FileAccessor.getInstance().convert2AbsFullPath(files.getJSONObject(0).getString("path")));
        assertTrue(copy.getAbsolutePath(), copy.isFile());
        // Equal lengths show the picked bytes were copied without loss.
        assertEquals(picked.length(), copy.length());

        // A document whose name carries a folder is copied under its own name.
        Uri document = Uri.parse("content://fox.test.documents/1");
        // The cursor returns the same string for every column, so whichever column the module
        // reads as the name, it sees Trip/holiday.jpg. close does nothing, so the module can close
        // the cursor safely.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(document, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int columnIndex) {
                return "Trip/holiday.jpg";
            }

            @Override
            public void close() {
            }
        });
        // The content resolver serves the picked file's bytes for this URI, so the copy can be
        // compared by length with the original.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(document, new FileInputStream(picked));
        asked = page.send("Gallery", "pick", "{\"pickType\":\"1\",\"options\":{\"filter\":\"image\",\"filename\":\"_doc/picked/\"}}");
        answerScreen(page, Activity.RESULT_OK, new Intent().setData(document), null);
        String[] answer = page.await(asked);
        // answer[1] is used as the failure message if the code isn't 0.
        assertEquals(answer[1], "0", answer[0]);
        copy = new File(FileAccessor.getInstance().convert2AbsFullPath(new JSONObject(answer[2]).getJSONArray("tempFiles").getJSONObject(0).getString("path")));
        // Only the last name segment is kept, so the copy is named holiday.jpg and no Trip folder
        // is used.
        assertEquals("holiday.jpg", copy.getName());
        assertEquals(picked.length(), copy.length());
    }

    @Test
    public void aPickedPictureIsCroppedToTheRatio() throws Exception {
        Page page = page();
        File picked = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/wide.jpg");
        // A 400 by 200 picture cropped to 1:1 keeps the shorter side, so the result is expected to
        // be 200 by 200.
        picture(picked, 400, 200);
        String asked = page.send("Gallery", "pickSingleImageWithEdit", "{\"type\":\"1\",\"ratio\":\"1:1\"}");
        answerScreen(page, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)), null);

        JSONObject cropped = new JSONObject(page.await(asked)[2]);
        Bitmap result = BitmapFactory.decodeFile(FileAccessor.getInstance().convert2AbsFullPath(cropped.getString("path")));
        assertEquals(200, result.getWidth());
        assertEquals(200, result.getHeight());
    }

    @Test
    public void aSavedPictureReachesTheGallery() throws Exception {
        Page page = page();
        // External storage is reported as mounted before the module tries to save into the shared
        // gallery.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        picture(new File(FileAccessor.getInstance().convert2AbsFullPath("_doc/receipts/taxi.jpg")), 80, 60);

        // save takes a bare path rather than a JSON options object.
        String[] answer = page.call("Gallery", "save", "_doc/receipts/taxi.jpg");
        assertEquals(answer[1], "0", answer[0]);
        JSONObject event = new JSONObject(answer[2]).getJSONObject("event");
        assertEquals("taxi.jpg", event.getString("originalFilename"));
        // The new gallery entry's URL must lie under MediaStore's external images URI.
        assertTrue(event.getString("url").startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void thePreviewAnswersWhichPictureWasPressed() throws Exception {
        Page page = page();
        File first = new File(FileAccessor.getInstance().convert2AbsFullPath("_doc/gallery/a.jpg"));
        File second = new File(FileAccessor.getInstance().convert2AbsFullPath("_doc/gallery/b.jpg"));
        picture(first, 100, 100);
        picture(second, 100, 100);
        // With two URLs, a current of 3 answers 65004.
        assertEquals("65004", page.call("Gallery", "previewImage", "{\"current\":\"3\",\"urls\":[\"_doc/gallery/a.jpg\",\"_doc/gallery/b.jpg\"],\"indicator\":\"number\"}")[0]);

        String asked = page.send("Gallery", "previewImage", "{\"current\":\"2\",\"urls\":[\"_doc/gallery/a.jpg\",\"_doc/gallery/b.jpg\"],\"indicator\":\"number\"}");
        AppRun.idle();
        ShadowActivity.IntentForResult forPreview = shadowOf(page.activity).getNextStartedActivityForResult();
        Activity preview = run.start(forPreview.intent);
        // Here current is 1-based: a value of 2 shows the second image, and the number indicator
        // reads 2/2.
        assertTrue(AppRun.describe(preview).contains("2/2"));
        androidx.viewpager.widget.ViewPager pager = fox.test.Screens.find(preview.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class);
        android.view.View current = null;
        // ViewPager keeps neighbouring pages as children. The page on screen is the one whose left
        // edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                current = pager.getChildAt(i);
            }
        }
        uk.co.senab.photoview.PhotoView shown = fox.test.Screens.find(current, uk.co.senab.photoview.PhotoView.class);
        // A long press on the shown image is what makes the preview return a result.
        shown.performLongClick();
        shadowOf(page.activity).receiveResult(forPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // The answer is index 1 for current 2, so the returned index is 0-based while current was
        // 1-based.
        assertEquals(1, new JSONObject(page.await(asked)[2]).getInt("index"));
    }
}
