/*
 * Checks that a page's capture call through the web view bridge writes a PNG to the path it names,
 * and that margins in the call crop the image. Storage permissions are granted first, then the
 * container's web view screen opens on a local page. Each capture is sent with a callback id, and
 * the test waits for that answer before reading the file.
 */
package fox.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import fox.core.file.FileAccessor;
import fox.test.AppRun;
import fox.test.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {

    @Test
    public void thePagesCaptureIsSavedToTheGivenPath() {
        shadowOf((Application) AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Page page = Page.open(new AppRun(), "_www/oa-app/index.html");

        String callbackId = page.send("Application", "capture", "{\"path\":\"_doc/shot.png\",\"isLong\":\"0\"}");
        String[] answer = page.await(callbackId);

        // The answer is {code, message, data}: this expects code "0" and shows the module's
        // message when it fails.
        assertEquals(answer[1], "0", answer[0]);
        assertTrue(new File(FileAccessor.getInstance().convert2AbsFullPath("_doc/shot.png")).length() > 0);

        // The capture has the web view's size, and the margins crop it.
        page.webView.layout(0, 0, 320, 470);
        // With the view laid out at 320×470, margins of 10, 20, 30 and 40 should leave 280×410.
        String cropped = page.send("Application", "capture", "{\"path\":\"_doc/crop.png\",\"isLong\":\"0\",\"left\":10,\"top\":20,\"right\":30,\"bottom\":40}");
        assertEquals("0", page.await(cropped)[0]);
        android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeFile(FileAccessor.getInstance().convert2AbsFullPath("_doc/crop.png"));
        assertEquals(320 - 10 - 30, picture.getWidth());
        assertEquals(470 - 20 - 40, picture.getHeight());
    }
}
