/*
 * Drives the office app's web screen under Robolectric against the test server. Each test signs
 * in, opens a bundled local page through WebPageUtil and exchanges plugin messages with it through
 * Page. In these tests `Page.call` answers at once, while `Page.send` returns a callback id whose
 * answer is fetched later with `await`; answers are arrays whose element 0 holds a status code and
 * element 2 a JSON body. Some tests push Android events through Robolectric shadows (back key,
 * file chooser result, display height, fingerprint hardware). They then check how the page, the
 * stored preferences or the server's user records react.
 */
package cn.com.torlario.yuoa.home;

import static fox.test.Screens.awaitIntent;
import static fox.test.Screens.signInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static fox.test.GesturePad.draw;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.torlario.yuoa.MyWebActivity;
import cn.com.torlario.yuoa.utils.SPUtils;
import cn.com.torlario.yuoa.utils.WebPageUtil;

import fox.core.security.sign.MD5Util;
import fox.server.StandInServer;
import fox.test.AppRun;
import fox.test.Page;
import fox.test.PageFinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PagesAndPluginsTest {

    /**
     * JUnit builds a new instance for every test method, so these two fields are set up again
     * before each test.
     */
    private final StandInServer server = StandInServer.start();
    private final AppRun run = new AppRun();

    /**
     * Signs in and opens a local page of the bundle in the office app's web screen.
     */
    private Page signedInPage() {
        // signInAs hands back the home activity once the sign-in succeeded, so the credentials
        // must match an account known to the test server.
        Activity home = signInAs(run, "zhangsan", "Oa@123456");
        // openWebPage returns nothing; it starts the web screen by an intent, so the next line
        // waits for that intent and starts it under the runner.
        WebPageUtil.openWebPage(home, "meetingRoom", "{}");
        Activity web = run.start(awaitIntent("the page"));
        assertEquals(MyWebActivity.class, web.getClass());
        // Wrapping the activity together with the WebView found inside it lets the tests send
        // plugin calls to the page's bridge.
        return Page.of(web, PageFinder.webView(web));
    }

    @Test
    public void aLocalPageGetsBackAsAnEventAndAFileFromTheChooser() throws Exception {
        Page page = signedInPage();
        // The listener's answer only arrives when the event fires, so the subscription id is kept
        // and resolved with await after the key press.
        String subscription = page.send("EventListener", "addEventListener", "{\"eventName\":\"backbutton\",\"isGlobal\":\"0\"}");
        // Idling the main looper lets the listener registration finish before the back key is
        // pressed; otherwise the key could arrive with nothing listening.
        AppRun.idle();

        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first value delivered to the subscription is "1" once the back key has reached the
        // page's listener.
        assertEquals("1", page.await(subscription)[0]);

        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // The callback stores the returned Uri list in chosen. The params ask for one PDF and give
        // no intent of their own, so the chooser intent checked below is one the app builds
        // itself.
        shadowOf(page.systemView()).getWebChromeClient().onShowFileChooser(page.systemView(), chosen::set, new android.webkit.WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{"application/pdf"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        });
        // The app starts the chooser for a result, and the shadow records it so that a result can
        // be handed back to it.
        Intent chooser = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File file = new File(page.activity.getCacheDir(), "leave-form.pdf");
        // Three bytes are enough for the file to exist; its content is never checked.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // A RESULT_OK reply carrying the file Uri as data must end in the callback stored in
        // chosen, as element 0.
        shadowOf(page.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(Uri.fromFile(file), chosen.get()[0]);
    }

    @Test
    public void thePageTakesTheHeightAboveTheKeyboardAndAllOfItAgainOnceItHides() {
        Page page = signedInPage();
        View decor = page.activity.getWindow().getDecorView();
        // Robolectric gives the display's size as the window's visible frame; a keyboard takes
        // 320 pixels of it while it shows.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int full = ShadowDisplay.getDefaultDisplay().getHeight();
        // A first layout pass at full height runs before the display is changed, so the next pass
        // sees a drop in height.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();

        // Shrinking the display and laying out again stands for a shown keyboard. The WebView's
        // height must then equal the visible height, for example 480 on a display 800 pixels high.
        display.setHeight(full - 320);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full - 320, page.webView.getLayoutParams().height);

        // Back at full height, the WebView returns to MATCH_PARENT rather than to a fixed pixel
        // count.
        display.setHeight(full);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.webView.getLayoutParams().height);
    }

    @Test
    public void theUserAndWebPluginsAnswerThePage() {
        Page page = signedInPage();
        String[] user = page.call("UserPlugin", "getUserInfo", "{}");
        // Status "0" comes with a JSON body that holds the signed-in account's login name and its
        // user number 100001.
        assertEquals("0", user[0]);
        assertTrue(user[2], user[2].contains("\"loginname\":\"zhangsan\"") && user[2].contains("\"userNo\":\"100001\""));

        // The closePwdHand action is persisted in shared preferences under userLoginInfo, with
        // hasPwdHand set to N.
        page.send("UserPlugin", "updateUserInfo", "{\"action\":\"closePwdHand\"}");
        AppRun.idle();
        assertTrue(((String) SPUtils.get(page.activity, "userLoginInfo", "")).contains("\"hasPwdHand\":\"N\""));

        page.send("WebPlugin", "setPageUsedTimePoint", "{\"userNo\":\"100001\",\"pageId\":\"meetingRoom\",\"menuname\":\"会议室\",\"start_time\":\"2026-12-17 09:00:00\",\"stay_time\":\"42\"}");
        // The record is uploaded asynchronously. It is polled for up to 10 seconds as a
        // caret-separated statistics line that starts with 12 and names the page id.
        AppRun.waitFor("the page time record", 10000, () -> server.gateway().statics.stream().anyMatch(r -> r.startsWith("12^") && r.contains("meetingRoom")));

        page.send("WebPlugin", "openPage", "{\"pageId\":\"contacts\"}");
        // openPage starts a new screen whose startUrl names the requested page id in
        // setCustomPage, followed by pageParams.
        String url = awaitIntent("the opened page").getStringExtra("startUrl");
        assertTrue(url, url.startsWith("_www/oa-app/customPageIndex.html?setCustomPage=contacts&pageParams="));

        page.send("WebPlugin", "closeSelf", "{}");
        // closeSelf finishes the hosting activity once the queued main-looper work has run.
        AppRun.idle();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void theGestureAndFingerprintPluginsRegisterAtTheServer() throws Exception {
        Page page = signedInPage();
        // Before any fingerprint hardware is faked, isSupport comes back as an empty string and
        // touchid answers with status 3.
        assertEquals("{\"isSupport\":\"\"}", page.call("touchIDPlugin", "isSupportTouchOrFace", "{}")[2]);
        assertEquals("3", page.call("touchIDPlugin", "touchid", "{}")[0]);

        // Once hardware, one enrolled fingerprint and a secure keyguard are all set, the same
        // touchid call answers 0.
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        assertEquals("0", page.call("touchIDPlugin", "touchid", "{}")[0]);
        // The server keeps the MD5 of the login name set between two fixed strings, not the login
        // name itself.
        assertEquals(MD5Util.digestMD5("YOUR_SALT_PREFIXzhangsanYOUR_SALT_SUFFIX".getBytes()), server.office().users.get("zhangsan").passwordFingerprint);

        // setGesLock opens the gesture screen, and the same pattern drawn twice confirms it; the
        // callback then reports status 0.
        String gesture = page.send("GesLockPlugin", "setGesLock", "{}");
        Activity lock = run.awaitStarted("the gesture set-up");
        draw(lock, "2589");
        draw(lock, "2589");
        assertEquals("0", page.await(gesture)[0]);
        // The server stores the MD5 of the pattern's digit string, so the pattern 2589 is kept as
        // the digest of "2589".
        assertEquals(MD5Util.digestMD5("2589".getBytes()), server.office().users.get("zhangsan").passwordHand);
    }

    @Test
    public void theFilePluginDownloadsIntoTheDownloadsFolder() throws Exception {
        Page page = signedInPage();
        // The download URL is built on the test server's OFFICE base, and element 2 of the answer
        // is a JSON object whose locPath names the saved file.
        String[] answer = page.call("MyFilePlugin", "downloadFile", "{\"url\":\"" + StandInServer.OFFICE + "files/report.png\",\"fileName\":\"report.png\"}");
        assertEquals("0", answer[0]);
        File saved = new File(new org.json.JSONObject(answer[2]).getString("locPath"));
        assertEquals("report.png", saved.getName());
        // A non-empty file proves the bytes were written, not just the file created.
        assertTrue(saved.length() > 0);
    }
}
