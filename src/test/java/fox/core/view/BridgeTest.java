/*
 * Checks the JavaScript bridge between the page and the native modules. A call's answer arrives
 * under its callback id, and empty or unknown names give their own error answers. The bridge
 * survives the web view being detached and attached again, and the SDK asset can be read.
 */
package fox.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fox.core.cons.GlobalCode;
import fox.test.AppRun;
import fox.test.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void aPageCallsANativeAndItsAnswerComesBackUnderItsCallbackId() {
        Page page = Page.open(new AppRun(), "_www/oa-app/index.html");
        assertNotNull("the page has __FOX_NATIVE_CALL__", page.bridge());

        String[] answer = page.call("SystemInfo", "getAppversion", "{}");

        assertEquals("0", answer[0]);
        assertTrue(answer[2], answer[2].contains("\"versionName\":\"3.00.400\""));
    }

    @Test
    public void emptyOrUnknownNamesAnswerTheirErrors() {
        Page page = Page.open(new AppRun(), "_www/oa-app/index.html");

        // Empty class and action names answer with a message in the second slot. An unknown module
        // gets code 2 and its own message.
        assertEquals("js classname is empty", page.call("", "getAppversion", "{}")[1]);
        assertEquals("js action is empty", page.call("SystemInfo", "", "{}")[1]);
        assertEquals("2", page.call("NoSuchModule", "any", "{}")[0]);
        assertEquals("not found class name.", page.call("NoSuchModule", "any", "{}")[1]);
    }

    @Test
    public void theBridgeComesBackAfterTheViewIsDetachedAndAttachedAgain() {
        Page page = Page.open(new AppRun(), "_www/oa-app/index.html");
        android.view.ViewGroup parent = (android.view.ViewGroup) page.webView.getParent();

        // Removing the view and adding it back fires detach and attach. A fresh Page wrapper over
        // the same view must still reach the modules.
        parent.removeView(page.webView);
        parent.addView(page.webView);

        assertEquals("0", Page.of(page.activity, page.webView).call("SystemInfo", "getAppversion", "{}")[0]);
    }

    @Test
    public void theSdkIsServedToThePage() {
        Page page = Page.open(new AppRun(), "_www/oa-app/index.html");
        String sdk = YuWebView.readJsFromAssets(page.activity, "version/sdkjs/fox.sdk.umd.js");
        assertTrue(sdk.contains("__FOX_NATIVE_EVAL__"));
        assertTrue(sdk.contains("jssdkversion"));
        // Pins the success code that answers are compared with to the string 0.
        assertEquals(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS, "0");
    }
}
