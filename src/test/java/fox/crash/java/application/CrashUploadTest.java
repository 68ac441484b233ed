package fox.crash.java.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import fox.crash.java.TombstoneManager;
import fox.crash.java.TombstoneParser;
import fox.crash.java.XCrash;
import fox.server.StandInServer;
import fox.test.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CrashUploadTest {

    @Test
    public void aCrashLeavesATombstoneThatTheNextStartUploadsAndRemoves() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = (Application) AppRun.app();
        // Clears any handler left from an earlier test before XCrash.init runs.
        Thread.setDefaultUncaughtExceptionHandler(null);
        XCrash.init(app, new XCrash.InitParameters());

        // Calling the handler directly records the crash without the test thread dying.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom in test"));

        File[] tombstones = TombstoneManager.getJavaTombstones();
        assertEquals(1, tombstones.length);
        // The parsed "Crash time" must begin with a date such as 2020-01-31 and a T.
        assertTrue(TombstoneParser.parse(tombstones[0]).get("Crash time").matches("\\d{4}-\\d\\d-\\d\\dT.*"));

        new YuCrashApplication().onCreate(app);
        // the upload waits for the main thread's first idle, after the next message it handles
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> { });
        AppRun.waitFor("the tombstone to be sent and removed", 20000, () -> TombstoneManager.getJavaTombstones().length == 0);
        // The server must hold a record with this prefix that carries the thrown message.
        assertTrue(server.gateway().statics.stream().anyMatch(record -> record.startsWith("10^107^10000004^") && record.contains("boom in test")));
    }
}
