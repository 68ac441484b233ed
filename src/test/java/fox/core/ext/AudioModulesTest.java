/*
 * Drives the AudioRecord and AudioPlay page modules through a Page opened in the app, and checks
 * the results on disk and against the audio service. A fake microphone feeds predictable bytes at
 * real-time pace. The recorder splits the recording into WAV fragments, and playback over those
 * fragments reports progress. After either task, the audio focus request must have been abandoned.
 * Error codes for bad calls are checked after each successful run.
 */
package fox.core.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioManager;

import fox.test.AppRun;
import fox.test.Page;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioModulesTest {

    private final AppRun run = new AppRun();

    /**
     * The microphone: 16-bit samples counting up, at the pace of a 16 kHz mono recording.
     */
    private static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts bytes across reads. A new source is installed for each recording, so every
            // recording starts again from zero.
            private int next;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // Sleeping sizeInBytes*1000/32000 ms paces reads at 32000 bytes a second,
                    // which is 16000 two-byte samples. For example, a 3200-byte read takes 100 ms.
                    Thread.sleep(sizeInBytes * 1000L / 32000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < sizeInBytes; i++) {
                    // Each byte is next mod 100 plus 1, so values run from 1 to 100 and are never
                    // 0. The first byte written is 1, which the WAV test expects right after the
                    // header.
                    audioData[offsetInBytes + i] = (byte) (next++ % 100 + 1);
                }
                return sizeInBytes;
            }
        });
    }

    private Page page() {
        // RECORD_AUDIO is granted before the page opens, so the recorder isn't refused the
        // microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return Page.open(run, "_www/oa-app/index.html");
    }

    private static JSONArray record(Page page, String taskId, long millis) throws Exception {
        microphone();
        // The options fix 16 kHz mono WAV to match the fake microphone's pace, with
        // fragmentDuration 300. The first test relies on this to get two or more fragments from
        // one second of recording.
        assertEquals("0", page.call("AudioRecord", "create", "{\"taskId\":\"" + taskId + "\",\"saveDir\":\"_doc/audio/\",\"fragmentDuration\":300,"
                + "\"sampleRate\":16000,\"numberOfChannels\":1,\"encodeBitRate\":32000,\"format\":\"wav\"}")[0]);
        // The listener is registered before start so its reports aren't missed. send returns a
        // handle that await later matches.
        String listening = page.send("AudioRecord", "onRecordListener", "{\"taskId\":\"" + taskId + "\"}");
        assertEquals("0", page.call("AudioRecord", "start", "{\"taskId\":\"" + taskId + "\"}")[0]);
        Thread.sleep(millis);
        assertEquals("0", page.call("AudioRecord", "stop", "{\"taskId\":\"" + taskId + "\"}")[0]);
        // Waits for a callback on that handle whose code starts with 0', then reads its third slot
        // as JSON holding the fragments array.
        return new JSONObject(page.await(listening, "0'")[2]).getJSONArray("fragments");
    }

    /**
     * The audio focus last asked for is given back once the task is over.
     */
    private static void assertFocusGivenBack() {
        ShadowAudioManager audio = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class));
        assertEquals(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aRecordingIsSavedAsWavFragmentsWithTheirSoundBehindTheHeader() throws Exception {
        Page page = page();
        JSONArray fragments = record(page, "meeting", 1000);
        assertTrue("several fragments: " + fragments, fragments.length() >= 2);
        assertFocusGivenBack();
        byte[] first = Files.readAllBytes(new File(fragments.getJSONObject(0).getString("path")).toPath());
        // A WAV file begins with RIFF. The four little-endian bytes at offset 40 hold the data
        // size, which must equal the file length minus the 44-byte header.
        assertEquals("RIFF", new String(first, 0, 4, "US-ASCII"));
        assertEquals(first.length - 44, Integer.reverseBytes(ByteBuffer.wrap(first, 40, 4).getInt()));
        // first[44] is the first data byte. A value of 1 shows that the microphone's first byte
        // was neither dropped nor overwritten by the header.
        assertEquals("the first sample follows the header", 1, first[44]);
        // getAudioInfo must report at least as many fragments as the stop callback delivered.
        assertTrue(new JSONObject(page.call("AudioRecord", "getAudioInfo", "{\"taskId\":\"meeting\"}")[2]).getJSONArray("fragments").length() >= fragments.length());
        // start without a taskId answers 79001. A create call with only a taskId and sampleRate
        // 11025 answers 79002.
        assertEquals("79001", page.call("AudioRecord", "start", "{}")[0]);
        assertEquals("79002", page.call("AudioRecord", "create", "{\"taskId\":\"x\",\"sampleRate\":11025}")[0]);
    }

    @Test
    public void theFragmentsPlayBackWithProgress() throws Exception {
        Page page = page();
        JSONArray fragments = record(page, "memo", 2500);
        JSONArray paths = new JSONArray();
        for (int i = 0; i < fragments.length(); i++) {
            String path = fragments.getJSONObject(i).getString("path");
            paths.put(path);
            // Each fragment path is registered with ShadowMediaPlayer as 1000 ms long with no
            // preparation delay, so the fake player can prepare and play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        assertEquals("0", page.call("AudioPlay", "create", "{\"taskId\":\"memo\",\"fragments\":" + paths + "}")[0]);
        String progress = page.send("AudioPlay", "onProgress", "{\"taskId\":\"memo\",\"duration\":1000}");
        assertEquals("0", page.call("AudioPlay", "start", "{\"taskId\":\"memo\",\"mode\":\"Speaker\"}")[0]);
        // A callback whose code starts with 1' is a progress report, and its totalTime must be
        // positive.
        JSONObject playing = new JSONObject(page.await(progress, "1'")[2]);
        assertTrue(playing.getLong("totalTime") > 0);
        assertEquals("0", page.call("AudioPlay", "stop", "{\"taskId\":\"memo\"}")[0]);
        assertFocusGivenBack();
        // start without a taskId still answers 79001 after playback has stopped.
        assertEquals("79001", page.call("AudioPlay", "start", "{}")[0]);
    }
}
