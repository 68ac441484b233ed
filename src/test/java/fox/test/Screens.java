package fox.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.R;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * What a user does on the office app's screens: signing in, tapping a text, waiting for a screen.
 */
public final class Screens {

    /**
     * Types the user and password on the login screen, ticks the agreement and logs in.
     */
    public static void signIn(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.tv_user_name)).setText(name);
        ((EditText) login.findViewById(R.id.tv_pwd)).setText(password);
        login.findViewById(R.id.radio_btn).performClick();
        login.findViewById(R.id.login_in_btn).performClick();
    }

    public static Activity signInAs(AppRun run, String name, String password) {
        signIn(run.startToLogin(), name, password);
        Activity home = run.awaitStarted("the home screen");
        if (home.getClass() != HomeActivity.class) {
            // a first login asks for a gesture first; "跳过" goes on
            home.findViewById(com.daldara.geslock.R.id.next_tv).performClick();
            home = run.awaitStarted("the home screen");
        }
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }

    public static Intent awaitIntent(String what) {
        AtomicReference<Intent> started = new AtomicReference<>();
        AppRun.waitFor(what, 20000, () -> {
            if (started.get() == null) {
                started.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            }
            return started.get() != null;
        });
        return started.get();
    }

    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The first view of the type in the view or below it.
     */
    public static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the shown view with the text, or the list row holding it.
     */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        AppRun.waitFor(text, 10000, () -> withText(root, text) != null);
        View view = withText(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
