/*
 * Covers the Downloader and Uploader modules against a server started for each test instance, plus
 * opening a document in the viewer. Downloads are checked byte for byte against published content.
 * This includes a pause and resume that must continue with a Range request starting from the bytes
 * already kept. The upload test checks the fields, file name and file body the server received.
 * Page calls answer with an array whose first slot is a code and whose third slot is a payload,
 * and failures are checked by their numeric codes.
 */
package fox.core.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import fox.core.file.FileAccessor;
import fox.server.StandInServer;
import fox.server.Transfers;
import fox.test.AppRun;
import fox.test.Page;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class TransferModulesTest {

    /**
     * The server is started in a field initialiser, so it is running before page() opens the app.
     */
    private final StandInServer server = StandInServer.start();
    private final AppRun run = new AppRun();

    private Page page() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Page.open(run, "_www/oa-app/index.html");
    }

    private static byte[] content(int size) {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes the content repeatable, so the same size always
        // yields the same bytes.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /**
     * Enumerates every download with state -1 and returns the state of the one with this identify,
     * or -100 if none matches.
     */
    private static int state(Page page, String identify) throws Exception {
        JSONArray all = new JSONArray(page.call("Downloader", "enumerate", "{\"state\":\"-1\"}")[2]);
        for (int i = 0; i < all.length(); i++) {
            if (identify.equals(all.getJSONObject(i).getString("identify"))) {
                return all.getJSONObject(i).getInt("state");
            }
        }
        return -100;
    }

    @Test
    public void aDownloadCompletesIntoItsFile() throws Exception {
        Page page = page();
        byte[] report = content(20000);
        // publish serves the bytes at the returned URL. The third argument is false here and true
        // for the resumed archive below.
        String url = server.transfers().publish("report.pdf", report, false);
        // createDownload returns the identify in its third slot, and every later call for this
        // download uses it.
        String identify = page.call("Downloader", "createDownload", "{\"url\":\"" + url + "\",\"options\":{\"filename\":\"_downloads/report.pdf\"}}")[2];
        String listening = page.send("Downloader", "stateChanged", "{\"identify\":\"" + identify + "\"}");
        assertEquals("0", page.call("Downloader", "start", "{\"identify\":\"" + identify + "\"}")[0]);

        JSONObject done = new JSONObject(page.await(listening, "0'")[2]);
        // The final callback must carry state 4 and the filename the download was created with.
        assertEquals(4, done.getInt("state"));
        assertEquals("_downloads/report.pdf", done.getString("filename"));
        assertArrayEquals(report, Files.readAllBytes(new File(FileAccessor.getInstance().convert2AbsFullPath("_downloads/report.pdf")).toPath()));
        // Starting a finished download, resuming it, pausing an unknown identify, and creating a
        // download from an ftp URL each answer their own code.
        assertEquals("63004", page.call("Downloader", "start", "{\"identify\":\"" + identify + "\"}")[0]);
        assertEquals("63006", page.call("Downloader", "resume", "{\"identify\":\"" + identify + "\"}")[0]);
        assertEquals("63007", page.call("Downloader", "pause", "{\"identify\":\"nobody\"}")[0]);
        assertEquals("63002", page.call("Downloader", "createDownload", "{\"url\":\"ftp://example.org/a\"}")[0]);
    }

    @Test
    public void aPausedDownloadResumesFromWhereItStoppedWithTheSameBytes() throws Exception {
        Page page = page();
        // 400000 bytes leave time to see progress and pause before the transfer ends.
        byte[] archive = content(400000);
        String url = server.transfers().publish("archive.zip", archive, true);
        String identify = page.call("Downloader", "createDownload", "{\"url\":\"" + url + "\",\"options\":{\"filename\":\"_downloads/archive.zip\"}}")[2];
        String progress = page.send("Downloader", "stateChanged", "{\"identify\":\"" + identify + "\"}");
        page.call("Downloader", "start", "{\"identify\":\"" + identify + "\"}");
        // The page hears the bytes grow while they flow.
        AppRun.waitFor("progress while receiving", 10000, () -> {
            // Only a script that calls the progress handle with 1 as its second argument counts.
            // Its fourth argument is the JSON report.
            if (!page.lastScript().startsWith("window.__FOX_NATIVE_EVAL__('" + progress + "','1'")) {
                return false;
            }
            try {
                JSONObject report = new JSONObject(Page.arguments(page.lastScript()).get(3));
                return report.getInt("state") == 3 && report.getLong("downloadedSize") > 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        File file = new File(FileAccessor.getInstance().convert2AbsFullPath("_downloads/archive.zip"));
        // More than 20000 bytes must be on disk before pausing, so the resume has a non-zero
        // offset to continue from.
        AppRun.waitFor("some bytes", 10000, () -> file.length() > 20000);

        assertEquals("0", page.call("Downloader", "pause", "{\"identify\":\"" + identify + "\"}")[0]);
        // The pause takes effect asynchronously, so the test polls enumerate until this download
        // reports state 5.
        AppRun.waitFor("the pause", 10000, () -> {
            try {
                return state(page, identify) == 5;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        long kept = file.length();
        // kept must be less than the full size, so the resume has bytes left to fetch.
        assertTrue(kept < archive.length);

        // A new listener is registered for the resume, so callbacks on the earlier handle aren't
        // taken as completion.
        String listening = page.send("Downloader", "stateChanged", "{\"identify\":\"" + identify + "\"}");
        assertEquals("0", page.call("Downloader", "resume", "{\"identify\":\"" + identify + "\"}")[0]);
        page.await(listening, "0'");
        assertArrayEquals(archive, Files.readAllBytes(file.toPath()));
        // The last Range header the server saw must request from kept onward. For example, if
        // 150000 bytes were kept, it is bytes=150000-.
        assertEquals("bytes=" + kept + "-", server.transfers().ranges.get(server.transfers().ranges.size() - 1));
    }

    @Test
    public void anUploadReachesTheServerWithItsFieldsAndFile() throws Exception {
        Page page = page();
        File leave = new File(FileAccessor.getInstance().convert2AbsFullPath("_doc/leave.txt"));
        leave.getParentFile().mkdirs();
        Files.write(leave.toPath(), "请假三天".getBytes(StandardCharsets.UTF_8));

        String created = page.call("Uploader", "createUpload", "{\"url\":\"" + StandInServer.BASE + "/transfer/upload\",\"options\":{\"identify\":\"leave-1\"}}")[2];
        // The identify option comes back as the uploadId.
        assertEquals("leave-1", new JSONObject(created).getJSONObject("upload").getString("uploadId"));
        // start before any file is added answers 66004, and adding a file that doesn't exist
        // answers 66008.
        assertEquals("66004", page.call("Uploader", "start", "{\"uploadId\":\"leave-1\"}")[0]);
        assertEquals("66008", page.call("Uploader", "addFile", "{\"uploadId\":\"leave-1\",\"path\":\"_doc/none.txt\"}")[0]);
        assertEquals("0", page.call("Uploader", "addFile", "{\"uploadId\":\"leave-1\",\"path\":\"_doc/leave.txt\"}")[0]);
        assertEquals("0", page.call("Uploader", "addData", "{\"uploadId\":\"leave-1\",\"key\":\"userNo\",\"value\":\"100001\"}")[0]);
        String listening = page.send("Uploader", "stateChanged", "{\"uploadId\":\"leave-1\"}");
        assertEquals("0", page.call("Uploader", "start", "{\"uploadId\":\"leave-1\"}")[0]);

        JSONObject done = new JSONObject(page.await(listening, "0'")[2]);
        assertEquals(4, done.getInt("state"));
        // The final callback carries the server's response text, which must report one file.
        assertTrue(done.getString("responseText").contains("\"files\":1"));
        Transfers.Upload received = server.transfers().uploads.get(0);
        assertEquals("100001", received.fields.get("userNo"));
        assertEquals("leave.txt", received.fileNames.values().iterator().next());
        assertEquals("请假三天", new String(received.files.values().iterator().next(), StandardCharsets.UTF_8));
        // Pausing an upload that has finished answers 66007.
        assertEquals("66007", page.call("Uploader", "pause", "{\"uploadId\":\"leave-1\"}")[0]);
    }

    @Test
    public void aDocumentOpensInTheViewerAndFromThereInAnotherApp() throws Exception {
        Page page = page();
        File report = new File(FileAccessor.getInstance().convert2AbsFullPath("_doc/report.docx"));
        report.getParentFile().mkdirs();
        // Any three bytes are enough, because the viewer is only checked for showing the file
        // name.
        Files.write(report.toPath(), new byte[]{1, 2, 3});

        assertEquals("0", page.call("Application", "openDocument", "_doc/report.docx")[0]);
        Intent forViewer = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        Activity viewer = run.start(forViewer);
        assertEquals(fox.web.tbs.TBSFileViewActivity.class, viewer.getClass());
        assertTrue(AppRun.describe(viewer).contains("report.docx"));

        // The more button opens a dialog. Tapping 其他应用打开 in it must start an ACTION_VIEW intent
        // whose data ends with the file's name.
        viewer.findViewById(fox.web.tbs.R.id.img_more).performClick();
        AppRun.idle();
        fox.test.Screens.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "其他应用打开");
        Intent other = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertTrue(other.getDataString(), other.getDataString().endsWith("report.docx"));
    }
}
