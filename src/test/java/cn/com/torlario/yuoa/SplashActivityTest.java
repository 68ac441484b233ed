/*
 * Robolectric tests of the launch screen, driven through AppRun. They check that a launch unpacks
 * the web bundle and shows a privacy dialog, and that agreeing records the choice while refusing
 * finishes the splash. They also check that a boot module whose dependency is not listed ends the
 * splash with no dialog showing, and that a push payload in the launch intent is stored for the
 * home screen. The third test swaps the shared Platform's extension registry by reflection and
 * restores it in finally.
 */
package cn.com.torlario.yuoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import cn.com.torlario.yuoa.utils.GtPushUtil;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.plugin.ExtensionRegistry;
import fox.core.plugin.IConfigElement;
import fox.core.plugin.IExtension;
import fox.core.plugin.IExtensionPoint;
import fox.core.protocol.PrivacyServiceProtocolDialog;
import fox.test.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static AlertDialog showPrivacyDialog(AppRun run, Activity splash) {
        AppRun.waitFor("privacy dialog", 20000, () -> AppRun.latestDialog() != null && AppRun.latestDialog().isShowing());
        return (AlertDialog) AppRun.latestDialog();
    }

    @Test
    public void launcherBootsUnpacksTheWebBundleAndAsksForPrivacyAgreement() {
        AppRun run = new AppRun();
        Activity splash = run.launch(null);
        assertEquals(SplashActivity.class, splash.getClass());

        showPrivacyDialog(run, splash);

        assertTrue(AppRun.describe(splash).contains("《隐私政策》"));
        // This is checked after the dialog is up, so unpacking has finished by then.
        File page = new File(FileAccessor.getInstance().convert2AbsFullPath("_www/oa-app/index.html"));
        assertTrue("web bundle unpacked", page.isFile());
    }

    @Test
    public void agreeingStoresTheChoiceAndRefusingClosesTheSplash() {
        AppRun run = new AppRun();
        Activity splash = run.launch(null);
        AlertDialog dialog = showPrivacyDialog(run, splash);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();

        // Agreement is checked both through PrivacyServiceProtocolDialog.isAgree and in
        // YUOAConfig's static flag.
        assertTrue(PrivacyServiceProtocolDialog.isAgree(splash));
        assertTrue(YUOAConfig.agreePrivacyPolicy);

        // Resetting the stored choice makes the second launch ask again, so the negative button
        // can be tested.
        PrivacyServiceProtocolDialog.saveAgreeState(splash, false);
        Activity second = run.launch(null);
        AlertDialog again = showPrivacyDialog(run, second);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void aBootModuleDependingOnAnUnlistedModuleEndsTheSplash() {
        // The registry answers every extension point id with one extension holding a single boot
        // element, EnvReady. That element depends on a module named Missing, which no boot element
        // provides.
        ExtensionRegistry registry = new ExtensionRegistry(AppRun.app()) {
            @Override
            public IExtensionPoint getExtensionPoint(String id) {
                IConfigElement depend = element("depend", "Missing", null, null);
                IConfigElement boot = element("boot", "EnvReady", "com.torlario.mobile.engine.environment.EnvReady", depend);
                IExtension extension = new IExtension() {
                    public IConfigElement[] getConfigElements() {
                        return new IConfigElement[]{boot};
                    }

                    public String getAttribute(String name) {
                        return null;
                    }
                };
                // The extension point is given as a lambda that returns the one-extension array.
                return () -> new IExtension[]{extension};
            }
        };
        ReflectionHelpers.setField(Platform.getInstance(), "extensionRegistry", registry);
        try {
            Activity splash = new AppRun().launch(null);

            // The splash must finish within 20000 ms, and the latest dialog, if any, must not be
            // showing.
            AppRun.waitFor("splash to end", 20000, splash::isFinishing);
            Dialog dialog = AppRun.latestDialog();
            assertFalse(dialog != null && dialog.isShowing());
        } finally {
            // Restores the registry even when an assertion fails, so that later tests boot with
            // the normal modules.
            Platform.getInstance().cleanExtensionRegistry();
        }
    }

    @Test
    public void aPushPayloadInTheLaunchIntentIsKeptForTheHomeScreen() {
        // The payload is a JSON string, and its url field is what GtPushUtil is expected to keep.
        Intent extras = new Intent().putExtra("payload", "{\"url\":\"backlog?openType=0&id=7\"}");

        AppRun run = new AppRun();
        Activity splash = run.launch(extras);

        assertEquals("backlog?openType=0&id=7", GtPushUtil.getLocPushMsg(splash));
        // The boot ends in this test, so that its privacy dialog doesn't show in the next one.
        showPrivacyDialog(run, splash);
    }

    /**
     * Builds a config element. getAttribute answers "name" and "class", getChildren("depend")
     * gives the one dependency if there is one, other children are empty, and the text is null.
     */
    private static IConfigElement element(String tag, String name, String className, IConfigElement depend) {
        return new IConfigElement() {
            public String getName() {
                return tag;
            }

            public String getText() {
                return null;
            }

            public IConfigElement[] getChildren(String childName) {
                return depend != null && "depend".equals(childName) ? new IConfigElement[]{depend} : new IConfigElement[0];
            }

            public String getAttribute(String attribute) {
                return "name".equals(attribute) ? name : "class".equals(attribute) ? className : null;
            }
        };
    }
}
