/*
 * Tests container features reached from a page: named page plugins registered with
 * H5PluginService, event listeners driven through the real JS SDK run in Rhino, and extra web
 * windows kept in WebViewDialogPool. The back-button test evaluates the SDK and the page script in
 * one Rhino scope that acts as window and holds the bridge. It feeds each native answer script
 * back into that scope, so the listener's function runs much as it would in the page.
 */
package fox.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import fox.core.cons.GlobalCode;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.proxy.service.H5PluginService;
import fox.test.Answer;
import fox.test.AppRun;
import fox.test.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContainerModulesTest {

    @Test
    public void aRegisteredPagePluginAnswersAndAnUnregisteredOneDoesNot() throws Exception {
        Page page = Page.open(new AppRun(), "_www/oa-app/index.html");

        String[] answer = page.call("touchIDPlugin", "isSupportTouchOrFace", "{}");
        assertEquals("0", answer[0]);
        assertTrue(answer[2].contains("isSupport"));

        // Unregistering makes the name unknown to the bridge. It is registered again right away
        // with its class, because the service is shared beyond this test.
        H5PluginService.getInstance().unRegisterPersonalClass("WebPlugin");
        assertEquals("not found class name.", page.call("WebPlugin", "closeSelf", "{}")[1]);
        H5PluginService.getInstance().registerPersonalClass(cn.com.torlario.yuoa.plugin.WebPlugin.class, "WebPlugin");

        Answer missing = new Answer();
        // A personal call to an unknown nickname reports code 2 through the given Answer.
        ModuleRouterManager.personalCall("start", "{\"nickName\":\"NoSuchPlugin\",\"param\":\"\"}", missing);
        assertEquals("2", missing.code());
    }

    @Test
    public void aPageListeningThroughTheSdkHearsEveryBackPressUntilItRemovesTheListener() {
        Page page = Page.open(new AppRun(), "_www/oa-app/index.html");
        // The page's script: the container's JS SDK, calling the bridge and running its answers.
        Context js = Context.enter();
        try {
            Scriptable window = js.initStandardObjects();
            // The global scope is also bound as window, because the SDK looks up its entry points
            // on window.
            ScriptableObject.putProperty(window, "window", window);
            ScriptableObject.putProperty(window, "__FOX_NATIVE_CALL__", Context.javaToJS(page.bridge(), window));
            js.evaluateString(window, YuWebView.readJsFromAssets(page.activity, "version/sdkjs/fox.sdk.umd.js"), "sdk", 1, null);
            // foxsdk.call returns the callback id, and the native side answers every back-button
            // event under that id.
            String callbackId = Context.toString(js.evaluateString(window, "var heard = 0;"
                    + "foxsdk.call('EventListener', 'addEventListener', {eventName: 'backbutton', isGlobal: '0'}, function () { heard++; });", "page", 1, null));
            AppRun.idle();

            for (int press = 1; press <= 2; press++) {
                // Each press answers the listener's id again. The last script is run in Rhino so
                // the page's function fires and heard counts the presses.
                page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                assertEquals("0", page.await(callbackId)[0]);
                js.evaluateString(window, page.lastScript(), "answer", 1, null);
                assertEquals(press, Context.toNumber(ScriptableObject.getProperty(window, "heard")), 0);
                // Another answer in between, so that the next press's answer is a new one.
                String other = Context.toString(js.evaluateString(window, "foxsdk.call('SystemInfo', 'getAppversion', {}, function () {});", "page", 1, null));
                page.await(other);
            }

            // A hand-made answer under the removed id, evaluated after removeEventListener, leaves
            // heard at 2.
            String back = "window.__FOX_NATIVE_EVAL__('" + callbackId + "','0','OK','')";
            js.evaluateString(window, "foxsdk.call('EventListener', 'removeEventListener', {callbackid: '" + callbackId + "'}, function () {});", "page", 1, null);
            js.evaluateString(window, back, "answer", 1, null);
            assertEquals(2, Context.toNumber(ScriptableObject.getProperty(window, "heard")), 0);
        } finally {
            Context.exit();
        }
        // An event name the container does not support answers with EVENT_NOT_SUPPORT.
        assertEquals(GlobalCode.EventType.EVENT_NOT_SUPPORT,
                page.call("EventListener", "addEventListener", "{\"eventName\":\"shake\"}")[0]);
    }

    @Test
    public void aSecondWebWindowIsCreatedShownHiddenAndClosed() {
        Page page = Page.open(new AppRun(), "_www/oa-app/index.html");

        // After the looper runs, create has put the window into the pool under its id_wvobj.
        assertEquals("0", page.call("Webview", "create", "{\"id_wvobj\":\"second\",\"url\":\"_www/oa-app/index.html?page=second\",\"style\":{\"width\":\"300\",\"height\":\"400\"}}")[0]);
        AppRun.idle();
        assertNotNull(WebViewDialogPool.getInstance().get("second"));

        assertEquals("0", page.call("Webview", "show", "{\"id_wvobj\":\"second\"}")[0]);
        AppRun.idle();
        // The first show adds the window. Later hide and show toggle its dialog's visibility while
        // it stays in the pool.
        assertTrue(WebViewDialogPool.getInstance().get("second").isAdded());
        assertTrue(page.call("Webview", "all", "{}")[2].contains("second"));

        assertEquals("0", page.call("Webview", "hide", "{\"id_wvobj\":\"second\"}")[0]);
        AppRun.idle();
        assertFalse(WebViewDialogPool.getInstance().get("second").getDialog().isShowing());
        assertEquals("0", page.call("Webview", "show", "{\"id_wvobj\":\"second\"}")[0]);
        AppRun.idle();
        assertTrue(WebViewDialogPool.getInstance().get("second").getDialog().isShowing());

        // close removes the pool entry, so a later show answers WEBVIEW_NO_EXISTS. A create
        // without id_wvobj also fails.
        assertEquals("0", page.call("Webview", "close", "{\"id_wvobj\":\"second\"}")[0]);
        AppRun.idle();
        assertNull(WebViewDialogPool.getInstance().get("second"));
        assertEquals(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS, page.call("Webview", "show", "{\"id_wvobj\":\"second\"}")[0]);
        assertFalse(page.call("Webview", "create", "{\"url\":\"x.html\"}")[0].equals("0"));
    }
}
