/*
 * Drives the gesture-lock module end to end through the web page's bridge. A page asks for set-up
 * or verification, the test waits for the matching screen to start, draws patterns on its lock
 * view, and then checks the toasts and the page's answer. Both tests first run set, so each
 * verification begins with a stored gesture for the same user identifier. An answer is an array
 * whose first slot is the result code and whose third slot is the JSON data.
 */
package fox.core.gesturelock;

import static fox.test.GesturePad.drawOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import fox.core.gesturelock.activity.GestureLockActivity;
import fox.core.gesturelock.activity.GestureLockSettingActivity;
import fox.test.AppRun;
import fox.test.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GestureModuleTest {

    // 1-2-5-4-7-8-9: seven dots, turning right, down, left, down, right
    private static final String GESTURE = "1254789";

    /**
     * One app run per test instance; set and the tests use it to wait for the activities the
     * module starts.
     */
    private final AppRun run = new AppRun();

    /**
     * Draws on the screen's lock view, then idles the main looper so the screen's reaction (a
     * toast, a finish, an answer to the page) has already run when the caller asserts.
     */
    private static void draw(Activity screen, String pattern) {
        drawOn(screen.findViewById(R.id.lockView), pattern);
        AppRun.idle();
    }

    private String set(Page page) throws Exception {
        // unlockType 2 opens set-up. send returns a handle without waiting, because the answer
        // only comes once an accepted gesture has been drawn twice.
        String asked = page.send("Gesture", "openUnlock", "{\"unlockType\":\"2\",\"userIdentify\":\"zhangsan\"}");
        Activity setting = run.awaitStarted("the set-up screen");
        assertEquals(GestureLockSettingActivity.class, setting.getClass());
        // A five-dot pattern fails the dot-count rule first. Six dots with too few turns fails the
        // turn rule. Only GESTURE passes both, and it is drawn a second time to confirm it.
        draw(setting, "12369");
        assertEquals("至少连接6个点，请重新绘制", ShadowToast.getTextOfLatestToast());
        draw(setting, "123698");
        assertEquals("手势至少转折4次，请重新绘制", ShadowToast.getTextOfLatestToast());
        draw(setting, GESTURE);
        draw(setting, GESTURE);
        // The page gets a sealed value rather than the dot string, so callers compare sealed
        // values only.
        return new JSONObject(page.await(asked)[2]).getString("gesturePswd");
    }

    @Test
    public void aGestureSetThroughThePageIsVerifiedAndReportedAsTheCurrentOne() throws Exception {
        Page page = Page.open(run, "_www/oa-app/index.html");
        String sealed = set(page);
        assertEquals(sealed, new JSONObject(page.call("Gesture", "currentGesture", "{\"userIdentify\":\"zhangsan\"}")[2]).getString("gesturePswd"));

        // With maxErrorTimes 3, one wrong draw leaves 2 tries, and the toast reports that number.
        String asked = page.send("Gesture", "openUnlock", "{\"unlockType\":\"1\",\"userIdentify\":\"zhangsan\",\"maxErrorTimes\":\"3\"}");
        Activity verify = run.awaitStarted("the verify screen");
        assertEquals(GestureLockActivity.class, verify.getClass());
        draw(verify, "147");
        assertEquals("手势密码错误，还可以尝试2次", ShadowToast.getTextOfLatestToast());
        draw(verify, GESTURE);
        String[] answer = page.await(asked);
        assertEquals("0", answer[0]);
        assertEquals(sealed, new JSONObject(answer[2]).getString("gesturePswd"));
        assertTrue(verify.isFinishing());
    }

    @Test
    public void tooManyWrongGesturesEndTheVerification() throws Exception {
        Page page = Page.open(run, "_www/oa-app/index.html");
        set(page);
        String asked = page.send("Gesture", "openUnlock", "{\"unlockType\":\"1\",\"userIdentify\":\"zhangsan\",\"maxErrorTimes\":\"2\"}");
        Activity verify = run.awaitStarted("the verify screen");
        draw(verify, "147");
        draw(verify, "258");
        // With maxErrorTimes 2, the second wrong draw ends verification with code 64003 and
        // finishes the screen.
        assertEquals("64003", page.await(asked)[0]);
        assertTrue(verify.isFinishing());

        assertEquals("0", page.call("Gesture", "clearGestureErrorTimes", "{\"userIdentify\":\"zhangsan\"}")[0]);
        // After the error count is cleared, openUnlock with a numeric unlockType answers 64001 at
        // once, and an unknown action answers the generic code 2.
        assertEquals("64001", page.call("Gesture", "openUnlock", "{\"unlockType\":1,\"userIdentify\":\"zhangsan\"}")[0]);
        assertEquals("2", page.call("Gesture", "noSuchAction", "{}")[0]);
    }
}
