/*
 * Checks the app's guards and a debug tool: the root check on MainActivity, the
 * PreventHijackingService watch that shows a toast when the app leaves the foreground, and a shake
 * that opens an address dialog whose URL the container then loads. Device state is faked through
 * Robolectric shadows and reflection: Build.TAGS, the process list ActivityManager returns, and
 * accelerometer events. Build.TAGS is restored in a finally block, so the rest of the run sees the
 * device's own value.
 */
package fox.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Process;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import cn.com.torlario.PreventHijackingService;

import fox.core.view.WebViewFragment;
import fox.server.StandInServer;
import fox.test.AppRun;
import fox.test.PageFinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GuardsAndToolsTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own AppRun.
     */
    private final AppRun run = new AppRun();

    private FragmentActivity containerScreen() {
        return (FragmentActivity) run.start(new Intent(AppRun.app(), MainActivity.class));
    }

    private static boolean rootDialogShown() {
        // True only when the latest dialog exists and is showing, and the texts in its window
        // include R.string.dialog_check_root_message.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(AppRun.app().getString(R.string.dialog_check_root_message));
    }

    @Test
    public void theContainerScreenBlocksARootedDeviceOnly() throws Exception {
        containerScreen();
        // A fixed pause plus idling gives an asynchronous root check time to post its dialog, so
        // the assertion that no dialog appears means something.
        Thread.sleep(300);
        AppRun.idle();
        assertFalse(rootDialogShown());

        String tags = Build.TAGS;
        // Setting TAGS to "test-keys" is what this test uses to make the root dialog appear. The
        // original value is restored even if the wait fails.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        try {
            containerScreen();
            AppRun.waitFor("the root dialog", 10000, GuardsAndToolsTest::rootDialogShown);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
        }
    }

    private static void importance(int importance) {
        // Reports this process alone, with the given importance, as the list of running processes
        // that ActivityManager returns to the watch.
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(AppRun.app().getPackageName(), Process.myPid(), null);
        self.importance = importance;
        shadowOf(AppRun.app().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(self));
    }

    @Test
    public void theStartedWatchNoticesWhenAnotherAppComesToTheFront() {
        // The service must already have been started by the time the test begins. The test takes
        // that start intent and drives the service's create and startCommand by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PreventHijackingService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PreventHijackingService.class, started).create().startCommand(0, 1);

        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Advances the main looper by two seconds so the watch's check can run. While the process
        // is in the foreground, no toast may appear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Once the process is reported as cached, the latest toast must end with 已进入后台运行.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("已进入后台运行"));
    }

    @Test
    public void aShakeOpensTheTestMenuAndTheChosenAddressLoads() {
        SensorManager sensors = AppRun.app().getSystemService(SensorManager.class);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The accelerometer is registered before the screen starts, so the screen can find it when
        // it attaches its listener.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        FragmentActivity main = containerScreen();

        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A single event with 25 on x and gravity on z is expected to count as a shake.
        SensorEvent shake = org.robolectric.shadows.SensorEventBuilder.newBuilder(accelerometer, new float[]{25f, 0f, 9.8f}).build();
        shadowSensors.sendSensorEventToListeners(shake);
        AppRun.idle();
        // The dialog's address field is found as the first EditText in its window, and the Go
        // button is then tapped by its label.
        EditText address = fox.test.Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        assertNotNull(address);
        String url = StandInServer.BASE + "/oa/questionnaire/test.html";
        address.setText(url);
        fox.test.Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Go");

        // Both conditions must hold: webViewContainer holds a WebViewFragment, and the WebView's
        // last loaded URL is the typed address.
        AppRun.waitFor("the new page", 5000, () -> main.getSupportFragmentManager().findFragmentById(R.id.webViewContainer) instanceof WebViewFragment
                && url.equals(shadowOf((android.webkit.WebView) PageFinder.webView(main).getView()).getLastLoadedUrl()));
    }
}
