/*
 * Boots the app's screens under Robolectric and checks what each one shows. MainActivity's splash
 * must give way to the bundle's start page in a WebView. MainTabActivity's tab container must be
 * the router registered with Platform and must switch tabs by index. The agreement dialog, once
 * confirmed, must be posted to the server and stored locally. The privacy page must open in
 * PrivacyServiceProtocolActivity. The tests that reach the network call StandInServer.start()
 * first; the last test works only with activities that were launched and followed.
 */
package fox.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import fox.app.router.fragment.TabFragmentContainer;
import fox.core.Platform;
import fox.core.protocol.PrivacyServiceProtocolActivity;
import fox.core.protocol.PrivacyServiceProtocolDialog;
import fox.server.StandInServer;
import fox.test.AppRun;
import fox.test.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContainerScreensTest {

    @Test
    public void theContainerScreenBootsAndShowsTheStartPageOfTheBundle() {
        StandInServer.start();
        AppRun run = new AppRun();
        FragmentActivity main = (FragmentActivity) run.start(new Intent(AppRun.app(), MainActivity.class));

        // Polls for up to 20 seconds until no fragment is left in splashContainer, and only then
        // looks up the WebView.
        AppRun.waitFor("the splash to leave", 20000, () -> main.getSupportFragmentManager().findFragmentById(R.id.splashContainer) == null);

        Page page = Page.of(main, fox.test.PageFinder.webView(main));
        // Only the end of the URL is compared, so the scheme and root the bundle is served from
        // don't affect the result.
        AppRun.waitFor("the start page", 5000, () -> String.valueOf(shadowOf(page.systemView()).getLastLoadedUrl()).endsWith("/workspace/www/oa-app/index.html"));
    }

    @Test
    public void theTabScreenSwitchesTabsWhenAPageSelectsOne() {
        StandInServer.start();
        AppRun run = new AppRun();
        FragmentActivity tabs = (FragmentActivity) run.start(new Intent(AppRun.app(), MainTabActivity.class));
        TabFragmentContainer container = (TabFragmentContainer) tabs.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
        assertNotNull(container);
        // The router registered with Platform must be this same container, because the next step
        // switches tabs through Platform and not through the fragment.
        assertEquals(container, Platform.getInstance().getmINativeRouters());
        assertTrue(container.getChildFragmentManager().findFragmentByTag("首页").isVisible());

        // Index 2 is expected to select the fragment tagged 我的, which becomes visible while the 首页
        // fragment hides.
        Platform.getInstance().getmINativeRouters().changeTo(2);

        assertTrue(container.getChildFragmentManager().findFragmentByTag("我的").isVisible());
        assertFalse(container.getChildFragmentManager().findFragmentByTag("首页").isVisible());
    }

    @Test
    public void theTabScreenAsksForTheAgreementAndRecordsItOnceAgreed() {
        StandInServer server = StandInServer.start();
        AppRun run = new AppRun();
        FragmentActivity tabs = (FragmentActivity) run.start(new Intent(AppRun.app(), MainTabActivity.class));

        // Keeps polling until the latest dialog is an AppCompat AlertDialog, so any earlier dialog
        // of another type is passed over.
        AppRun.waitFor("the agreement dialog", 20000, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Exactly one agreement record must reach the gateway, and its body must carry authFlag
        // "1". The same flag is then expected in the module router's local storage.
        AppRun.waitFor("the agreement record", 10000, () -> server.gateway().agreements.size() == 1);
        assertTrue(server.gateway().agreements.get(0).contains("\"authFlag\":\"1\""));
        AppRun.waitFor("the stored flag", 10000, () -> "1".equals(fox.core.interfaces.ModuleRouterManager.getStorage().getLocalStorage().get("authFlag")));
    }

    @Test
    public void theAgreementPagesOpenInTheProtocolScreen() {
        AppRun run = new AppRun();
        // run.launch(null) supplies the activity that openUserZC starts from, and
        // followStartedActivity starts whatever activity that call requested.
        Activity splash = run.launch(null);

        PrivacyServiceProtocolDialog.openUserZC(splash);
        Activity protocol = run.followStartedActivity();

        assertEquals(PrivacyServiceProtocolActivity.class, protocol.getClass());
        assertTrue(AppRun.describe(protocol).contains("隐私政策"));
        Page page = Page.of(protocol, fox.test.PageFinder.webView(protocol));
        String url = shadowOf(page.systemView()).getLastLoadedUrl();
        // The URL is passed as the failure message, so a wrong page shows up in the report.
        assertTrue(url, url.endsWith("/www/agreement/privacy.html"));
    }
}
