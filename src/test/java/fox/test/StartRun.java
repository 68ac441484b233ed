package fox.test;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;

import fox.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way Android does and prints each screen it reaches: the manifest's
 * Application, then the launcher activity, agreeing to the privacy dialog when it asks, and every
 * activity the app starts after that, with the stand-in server listening. Run it with
 * {@code mvn -B test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void start() {
        StandInServer.start();
        AppRun.useOfficeServer();
        AppRun run = new AppRun();
        Activity screen = run.launch(null);
        print(screen);
        AppRun.waitFor("the privacy dialog", 30000, () -> AppRun.latestDialog() != null && AppRun.latestDialog().isShowing());
        print(screen);
        Dialog dialog = AppRun.latestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            Button agree = ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            System.out.println("> " + agree.getText());
            agree.performClick();
        }
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            AppRun.tick();
            Activity next = run.followStartedActivity();
            if (next != null) {
                screen = next;
                AppRun.idle();
                print(screen);
                end = System.currentTimeMillis() + 15000;
            }
            sleep();
        }
        print(screen);
    }

    private static void print(Activity activity) {
        System.out.println("=== screen: " + AppRun.describe(activity));
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
