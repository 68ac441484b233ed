/*
 * Runs the app's update flow on Robolectric against a local gateway whose upgrades object is given
 * app or offline web packages before the app starts. Most tests go through startAndAgree, which
 * accepts the privacy dialog so the splash's check begins, then awaitLogin. Web package results
 * are checked on disk under _www and in the versions ResourceVersionManager records. Other tests
 * cover a forced app package ending in an install intent, a damaged package ending in an error
 * report, a restart from the container screen, and an incremental package driven through
 * IPackageUpgrade.
 */
package com.torlario.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.login.LoginActivity;

import com.obnozo.framework.facade.IPackageDownloadListener;
import com.obnozo.framework.facade.IPackageUpgrade;
import com.obnozo.framework.facade.IPackageUpgradeListener;
import com.torlario.upgrade.web.ResourceUpgradeManager;
import com.torlario.upgrade.web.ResourceVersionManager;

import fox.core.file.FileAccessor;
import fox.core.interfaces.ModuleRouterManager;
import fox.server.StandInServer;
import fox.server.Upgrades;
import fox.test.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own AppRun and starts its
     * own server.
     */
    private final AppRun run = new AppRun();
    private final StandInServer server = StandInServer.start();

    /**
     * Starts the app, agrees to the privacy dialog and returns the splash, whose update check has
     * begun.
     */
    private Activity startAndAgree() {
        AppRun.useOfficeServer();
        Activity splash = run.launch(null);
        // Polls until the latest dialog is a showing AlertDialog, then clicks its positive button
        // to agree.
        AppRun.waitFor("the privacy dialog", 20000, () -> AppRun.latestDialog() instanceof AlertDialog && AppRun.latestDialog().isShowing());
        ((AlertDialog) AppRun.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return splash;
    }

    /**
     * Each poll stores whatever followStartedActivity returns and stops at the first non-null one,
     * which must then be LoginActivity.
     */
    private Activity awaitLogin() {
        AtomicReference<Activity> next = new AtomicReference<>();
        AppRun.waitFor("the login screen", 20000, () -> {
            next.set(run.followStartedActivity());
            return next.get() != null;
        });
        assertEquals(LoginActivity.class, next.get().getClass());
        return next.get();
    }

    /**
     * Maps a path under the _www folder to its absolute file through FileAccessor.
     */
    private static File www(String path) {
        return new File(FileAccessor.getInstance().convert2AbsFullPath("_www/" + path));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Pairs alternating path and text arguments in order, so files("a.html", "x", "b.txt", "y")
     * gives {a.html=x, b.txt=y}. The arguments must come in pairs, or pathsAndTexts[i + 1] runs
     * past the end.
     */
    private static Map<String, String> files(String... pathsAndTexts) {
        Map<String, String> files = new LinkedHashMap<>();
        for (int i = 0; i < pathsAndTexts.length; i += 2) {
            files.put(pathsAndTexts[i], pathsAndTexts[i + 1]);
        }
        return files;
    }

    @Test
    public void withNothingNewerTheSplashMovesOnToLogin() {
        startAndAgree();
        awaitLogin();
        // The check must have called both the app package and the offline package endpoints.
        assertTrue(server.gateway().upgrades.checks.contains("api/pubapp/upgrade/10000004"));
        assertTrue(server.gateway().upgrades.checks.contains("api/puboffline/upgrade"));
        // A gateway statics record starting with "13^" is waited for separately, since it may
        // arrive after login opens.
        AppRun.waitFor("the update record", 10000, () -> server.gateway().statics.stream().anyMatch(record -> record.startsWith("13^")));
    }

    @Test
    public void anAppPackageMarkedNotToBeOfferedLetsTheSplashMoveOnToLogin() {
        // Upgrade flag "0" publishes a newer app package that the splash must not offer, so login
        // follows.
        server.gateway().upgrades.publishApp("3.01.000", "0", "stand-in app package 3.01.000".getBytes(StandardCharsets.UTF_8));
        startAndAgree();
        awaitLogin();
    }

    @Test
    public void aForcedAppUpgradeAsksThenDownloadsAndInstallsThePackage() throws Exception {
        byte[] apk = "stand-in app package 3.01.000".getBytes(StandardCharsets.UTF_8);
        server.gateway().upgrades.publishApp("3.01.000", "1", apk);
        Activity splash = startAndAgree();

        AppRun.waitFor("the upgrade dialog", 20000, () -> AppRun.latestDialog() != null && AppRun.latestDialog().isShowing()
                && AppRun.latestDialog().findViewById(R.id.alert_positive) != null);
        Dialog dialog = AppRun.latestDialog();
        // describe(splash) must contain the upgrade dialog's message before the positive button is
        // clicked.
        assertTrue(AppRun.describe(splash).contains("发现版本请立即更新"));
        dialog.findViewById(R.id.alert_positive).performClick();

        AtomicReference<Intent> install = new AtomicReference<>();
        AppRun.waitFor("the install intent", 20000, () -> {
            // Drains started activities until one with ACTION_VIEW appears; starts with any other
            // action are skipped.
            Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install.set(next);
            }
            return install.get() != null;
        });
        assertEquals("application/vnd.android.package-archive", install.get().getType());
        // The install intent points at the APK through the app's file provider, and the file under
        // the external files dir must hold exactly the published bytes.
        assertEquals("content://fox.app.yuoa.share.fileProvider/apps/obnozo.apk", install.get().getData().toString());
        File downloaded = new File(AppRun.app().getExternalFilesDir(""), "apps/obnozo.apk");
        assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(downloaded.toPath())));
    }

    /**
     * Publishes version 2 of oa-app as a full package with the upgrade flag, starts the app and
     * waits until the package is in use and the login screen is open.
     */
    private void publishAndAwaitItsUseBeforeLogin(String upgradeFlag) throws Exception {
        server.gateway().upgrades.publishOffline("10000004", "oa-app", 2, upgradeFlag, 2, "待办",
                files("oa-app/index.html", "<html><body>oa-app 2</body></html>"));
        startAndAgree();

        awaitLogin();
        // Waits until the recorded versions contain oa-app at 2 before reading the page from disk.
        AppRun.waitFor("the new version recorded", 10000, () -> ResourceVersionManager.readLocalVersions().contains("\"oa-app\":\"2\""));
        assertEquals("<html><body>oa-app 2</body></html>", read(www("oa-app/index.html")));
    }

    @Test
    public void aNewerWebPackageIsDownloadedCheckedUnpackedAndUsedBeforeLogin() throws Exception {
        publishAndAwaitItsUseBeforeLogin("1");
        // After a full package, files the module had before are gone and no versioned oa-app_2
        // folder is left.
        assertFalse("a full package replaces the module", www("oa-app/customPageIndex.html").exists());
        assertFalse(www("oa-app_2").exists());

        AtomicReference<String> again = new AtomicReference<>();
        // finishListener stores "app" for an app offer, the package data for an offline offer, or
        // the onFinish code. "200" therefore shows the next check finished without offering
        // anything.
        ResourceUpgradeManager.checkOffLineNewVersion(finishListener(again));
        AppRun.waitFor("the next check", 10000, () -> again.get() != null);
        assertEquals("the recorded version is what the next check reports", "200", again.get());
    }

    @Test
    public void anOptionalWebPackageIsAppliedBeforeLoginToo() throws Exception {
        // Upgrade flag "2", the optional case by the test's name, must still be applied before
        // login.
        publishAndAwaitItsUseBeforeLogin("2");
    }

    @Test
    public void aCorruptWebPackageEndsInTheErrorDialogWhoseReportReachesTheOfficeAndLoginFollows() throws Exception {
        Upgrades.Package offer = server.gateway().upgrades.publishOffline("10000004", "oa-app", 2, "1", 2, "待办、公告",
                files("index.html", "<html><body>oa-app 2</body></html>"));
        // damage() alters the published file so the app's check of the downloaded package fails.
        server.gateway().upgrades.damage(offer.fileName);
        Activity splash = startAndAgree();

        AppRun.waitFor("the error dialog", 20000, () -> AppRun.latestDialog() != null && AppRun.latestDialog().isShowing()
                && AppRun.latestDialog().findViewById(R.id.btn_send_error) != null);
        Dialog error = AppRun.latestDialog();
        // The text given to publishOffline must appear on the splash next to the error.
        assertTrue(AppRun.describe(splash).contains("待办、公告"));
        error.findViewById(R.id.btn_send_error).performClick();

        awaitLogin();
        AppRun.waitFor("the error report", 10000, () -> !server.office().errorMails.isEmpty());
        // The report carries h5Version "1" and a non-empty errMsg.
        assertEquals("1", server.office().errorMails.get(0).get("h5Version"));
        assertFalse(server.office().errorMails.get(0).get("errMsg").isEmpty());
        // On disk the old page and customPageIndex.html stay, and version 2 is not recorded.
        assertFalse(read(www("oa-app/index.html")).contains("oa-app 2"));
        assertTrue("the bundle's module stays", www("oa-app/customPageIndex.html").exists());
        assertFalse(ResourceVersionManager.readLocalVersions().contains("\"oa-app\":\"2\""));
    }

    @Test
    public void theContainerScreenAppliesAForcedWebPackageWithItsProgressAndRestarts() throws Exception {
        // Varied enough that the zip takes several reads, so progress is reported part way.
        StringBuilder page = new StringBuilder("<html><body>oa-app 2");
        // A fixed seed keeps the page text the same on every run.
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < 2000; i++) {
            page.append(' ').append(Integer.toHexString(random.nextInt()));
        }
        String text = page.append("</body></html>").toString();
        server.gateway().upgrades.publishOffline("10000004", "oa-app", 2, "1", 2, "", files("index.html", text));
        // Starts the container screen directly, without the splash or the privacy dialog.
        run.start(new Intent(AppRun.app(), fox.app.MainActivity.class));

        AtomicReference<Intent> restart = new AtomicReference<>();
        AppRun.waitFor("the restart", 30000, () -> {
            Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only a start with FLAG_ACTIVITY_CLEAR_TASK counts as the restart; it must target
            // SplashActivity.
            if (next != null && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                restart.set(next);
            }
            return restart.get() != null;
        });
        assertEquals(cn.com.torlario.yuoa.SplashActivity.class.getName(), restart.get().getComponent().getClassName());
        AppRun.waitFor("the new version recorded", 10000, () -> ResourceVersionManager.readLocalVersions().contains("\"oa-app\":\"2\""));
        assertEquals(text, read(www("oa-app/index.html")));
        boolean progressShown = false;
        // Each shown dialog with a tvProgressPercent view must show a whole number from 0 to 100
        // once "%" is removed, and at least one such dialog must have been shown.
        for (Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.widget.TextView percent = dialog.findViewById(com.mini.obnozo_upgrade.R.id.tvProgressPercent);
            if (percent != null) {
                int value = Integer.parseInt(percent.getText().toString().replace("%", ""));
                assertTrue("progress " + value + "%", value >= 0 && value <= 100);
                progressShown = true;
            }
        }
        assertTrue(progressShown);
    }

    @Test
    public void anIncrementalPackageKeepsTheModulesFilesAndDeletesWhatItsManifestLists() throws Exception {
        // version.manifest lists customPageIndex.html, the module file the test expects the
        // incremental package to delete.
        server.gateway().upgrades.publishOffline("10000004", "oa-app", 3, "1", 1, "",
                files("index.html", "<html><body>oa-app 3</body></html>", "version.manifest", "customPageIndex.html\n"));
        // kept.html is written before the upgrade and is not in the package, so it must survive an
        // incremental update.
        File kept = www("oa-app/kept.html");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), "kept".getBytes(StandardCharsets.UTF_8));

        IPackageUpgrade upgrade = ModuleRouterManager.upgrade();
        AtomicReference<String> done = new AtomicReference<>();
        // Only onOfflineForceUpload starts a download, and onFinish or the download callbacks set
        // done. The other offer callbacks leave it unset, so those outcomes end only when waitFor
        // gives up.
        upgrade.startUpgradeCheck(new IPackageUpgradeListener() {
            @Override
            public void onForceUpload(IPackageUpgrade pkgUpgrade, String upgradeUrl) {
            }

            @Override
            public void onSelectUpload(IPackageUpgrade pkgUpgrade, String upgradeUrl) {
            }

            @Override
            public void onOfflineForceUpload(String data) {
                upgrade.startDownloadOfflinePackage(data, new IPackageDownloadListener() {
                    @Override
                    public void onStart(int current, int total, long totalSize) {
                    }

                    @Override
                    public void onProgress(long total, long current, int order) {
                    }

                    @Override
                    public void onError(String msg) {
                        done.set("error " + msg);
                    }

                    @Override
                    public void onAllFinish() {
                        // Called once every download has finished to put the new package in place;
                        // done is set afterwards, so the wait ends only after that call returns.
                        ResourceUpgradeManager.useNewVersionIfNeed();
                        done.set("finished");
                    }
                });
            }

            @Override
            public void onOfflineSelectUpload(String data) {
            }

            @Override
            public void onFinish(String code) {
                done.set("nothing to do " + code);
            }
        });
        AppRun.waitFor("the package", 20000, () -> done.get() != null);
        assertEquals("finished", done.get());
        AppRun.waitFor("the new version recorded", 10000, () -> ResourceVersionManager.readLocalVersions().contains("\"oa-app\":\"3\""));

        assertEquals("<html><body>oa-app 3</body></html>", read(www("oa-app/index.html")));
        assertEquals("kept", read(www("oa-app/kept.html")));
        assertFalse(www("oa-app/customPageIndex.html").exists());
    }

    /**
     * Reduces every outcome of a check to one string: "app" for either app offer, the data for
     * either offline offer, or the onFinish code.
     */
    private static IPackageUpgradeListener finishListener(AtomicReference<String> finished) {
        return new IPackageUpgradeListener() {
            @Override
            public void onForceUpload(IPackageUpgrade pkgUpgrade, String upgradeUrl) {
                finished.set("app");
            }

            @Override
            public void onSelectUpload(IPackageUpgrade pkgUpgrade, String upgradeUrl) {
                finished.set("app");
            }

            @Override
            public void onOfflineForceUpload(String data) {
                finished.set(data);
            }

            @Override
            public void onOfflineSelectUpload(String data) {
                finished.set(data);
            }

            @Override
            public void onFinish(String code) {
                finished.set(code);
            }
        };
    }
}
