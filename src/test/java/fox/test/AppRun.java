package fox.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would under Robolectric: the manifest's Application is already created,
 * the launcher activity is what the MAIN/LAUNCHER intent resolves to, and activities that the app
 * starts are started in turn. The main looper is stepped while background work runs.
 */
public final class AppRun {

    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    static {
        JvmEventBus.install();
    }

    /**
     * Robolectric keeps the app's static state from one test to the next, where Android would
     * start a new process: the state that outlives a screen is set back as a new process has it.
     */
    public AppRun() {
        cn.com.torlario.yuoa.utils.AppUpdateUtil.INSTANCE.cancel();
        cn.com.torlario.yuoa.utils.GtPushUtil.isHomePage = false;
        cn.com.torlario.yuoa.login.LoginHelper.showFingerprintTips = false;
        cn.com.torlario.yuoa.adv.AdvUtil.clear();
        freshFileRoot();
    }

    /**
     * FileAccessor fixes its folders once per process; each test has its own app folder.
     */
    private static void freshFileRoot() {
        try {
            Class<?> type = fox.core.file.FileAccessor.class;
            java.lang.reflect.Method external = type.getDeclaredMethod("isSDCardExists");
            external.setAccessible(true);
            fox.core.file.FileAccessor accessor = fox.core.file.FileAccessor.getInstance();
            String root = (Boolean) external.invoke(null) ? accessor.getFileExternal() : accessor.getFilesDir();
            java.lang.reflect.Field rootPath = type.getDeclaredField("sRootPath");
            rootPath.setAccessible(true);
            rootPath.set(null, root + java.io.File.separatorChar);
            java.lang.reflect.Method init = type.getDeclaredMethod("init");
            init.setAccessible(true);
            init.invoke(null);
            // FileProvider likewise keeps each authority's folders for the process.
            java.lang.reflect.Field providerRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            providerRoots.setAccessible(true);
            ((java.util.Map<?, ?>) providerRoots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Points the office app's server addresses (YUOAConfig) at the stand-in server.
     */
    public static void useOfficeServer() {
        cn.com.torlario.yuoa.YUOAConfig.URL_BASE = fox.server.StandInServer.OFFICE;
        cn.com.torlario.yuoa.YUOAConfig.URL_FILE = fox.server.StandInServer.OFFICE.substring(0, fox.server.StandInServer.OFFICE.length() - 1);
        cn.com.torlario.yuoa.YUOAConfig.URL_YUSYAPP = fox.server.StandInServer.OFFICE + "mainApp";
        cn.com.torlario.yuoa.YUOAConfig.URL_OLD_LOGIN = fox.server.StandInServer.OFFICE + "yxapp/main/appLogin.do";
        cn.com.torlario.yuoa.YUOAConfig.URL_NOTIFICATION_APP = fox.server.StandInServer.OFFICE + "notificationApp";
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the activity that the launcher intent resolves to, with the given extras.
     */
    public Activity launch(Intent extras) {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (extras != null) {
            launch.putExtras(extras);
        }
        return start(launch);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the app as the launcher does, agrees to the privacy dialog if it asks, and waits for the screen
     * that the update check leads to (the login screen), with the office server at the stand-in.
     */
    public Activity startToLogin() {
        useOfficeServer();
        launch(null);
        Activity[] next = new Activity[1];
        waitFor("the privacy dialog or the login screen", 20000, () -> latestDialog() instanceof androidx.appcompat.app.AlertDialog
                && latestDialog().isShowing() || (next[0] = followStartedActivity()) != null);
        if (next[0] != null) {
            return next[0];
        }
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        return awaitStarted("the login screen");
    }

    /**
     * Brings a started activity back to the front, as after the screen above it closes.
     */
    public void returnTo(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop().restart().start().resume();
            }
        }
    }

    /**
     * The activity this run started last.
     */
    public Activity current() {
        return started.get(started.size() - 1).get();
    }

    /**
     * Waits for the app to start an activity, then starts it.
     */
    public Activity awaitStarted(String what) {
        Activity[] next = new Activity[1];
        waitFor(what, 20000, () -> (next[0] = followStartedActivity()) != null);
        return next[0];
    }

    /**
     * Starts the next activity that the app asked for, if any.
     */
    public Activity followStartedActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : start(next);
    }

    /**
     * Runs what is due on the main looper.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs what falls due on the main looper within the next 50 milliseconds of its clock.
     */
    public static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Steps the main looper, its clock keeping pace with real time, until the condition holds,
     * or fails after the timeout.
     */
    public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The activity's class and every text shown on it and on the dialog in front of it.
     */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getName());
        collectTexts(activity.getWindow().getDecorView(), out);
        Dialog dialog = latestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            out.append("\n  [dialog]");
            collectTexts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    /**
     * Every text shown in the view and its children.
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append("\n  ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
