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
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContainerModulesTest {

    @Test
    public void aRegisteredPagePluginAnswersAndAnUnregisteredOneDoesNot() throws Exception {
        Page page = Page.open(new AppRun(), "_www/oa-app/index.html");

        String[] answer = page.call("touchIDPlugin", "isSupportTouchOrFace", "{}");
        assertEquals("0", answer[0]);
        assertTrue(answer[2].contains("isSupport"));

        H5PluginService.getInstance().unRegisterPersonalClass("WebPlugin");
        assertEquals("not found class name.", page.call("WebPlugin", "closeSelf", "{}")[1]);
        H5PluginService.getInstance().registerPersonalClass(cn.com.torlario.yuoa.plugin.WebPlugin.class, "WebPlugin");

        Answer missing = new Answer();
        ModuleRouterManager.personalCall("start", "{\"nickName\":\"NoSuchPlugin\",\"param\":\"\"}", missing);
        assertEquals("2", missing.code());
    }

    @Test
    public void aSubscribedPageHearsTheBackButton() {
        Page page = Page.open(new AppRun(), "_www/oa-app/index.html");
        String callbackId = page.send("EventListener", "addEventListener", "{\"eventName\":\"backbutton\",\"isGlobal\":\"0\"}");
        AppRun.idle();

        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals("0", page.await(callbackId)[0]);
        assertEquals(GlobalCode.EventType.EVENT_NOT_SUPPORT,
                page.call("EventListener", "addEventListener", "{\"eventName\":\"shake\"}")[0]);
    }

    @Test
    public void aSecondWebWindowIsCreatedShownHiddenAndClosed() {
        Page page = Page.open(new AppRun(), "_www/oa-app/index.html");

        assertEquals("0", page.call("Webview", "create", "{\"id_wvobj\":\"second\",\"url\":\"_www/oa-app/index.html?page=second\",\"style\":{\"width\":\"300\",\"height\":\"400\"}}")[0]);
        AppRun.idle();
        assertNotNull(WebViewDialogPool.getInstance().get("second"));

        assertEquals("0", page.call("Webview", "show", "{\"id_wvobj\":\"second\"}")[0]);
        AppRun.idle();
        assertTrue(WebViewDialogPool.getInstance().get("second").isAdded());
        assertTrue(page.call("Webview", "all", "{}")[2].contains("second"));

        assertEquals("0", page.call("Webview", "hide", "{\"id_wvobj\":\"second\"}")[0]);
        AppRun.idle();
        assertFalse(WebViewDialogPool.getInstance().get("second").getDialog().isShowing());
        assertEquals("0", page.call("Webview", "show", "{\"id_wvobj\":\"second\"}")[0]);
        AppRun.idle();
        assertTrue(WebViewDialogPool.getInstance().get("second").getDialog().isShowing());

        assertEquals("0", page.call("Webview", "close", "{\"id_wvobj\":\"second\"}")[0]);
        AppRun.idle();
        assertNull(WebViewDialogPool.getInstance().get("second"));
        assertEquals(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS, page.call("Webview", "show", "{\"id_wvobj\":\"second\"}")[0]);
        assertFalse(page.call("Webview", "create", "{\"url\":\"x.html\"}")[0].equals("0"));
    }
}
