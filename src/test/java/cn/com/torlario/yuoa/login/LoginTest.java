/*
 * Tests the login flow of the office app under Robolectric against the test server. It covers
 * password sign-in, field checks made before any request, remembered passwords, gesture and
 * fingerprint login, the forgotten-password steps, logout and push payloads. AppRun starts
 * activities from intents and waits for the ones the app starts next, and the server's records
 * (requests, users, picture and SMS codes) show what reached it. Work that ends on other threads
 * or later on the main looper is awaited with AppRun.waitFor. Two helpers wrap the waits for a
 * toast and for the fingerprint dialog.
 */
package cn.com.torlario.yuoa.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static fox.test.GesturePad.draw;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.utils.GtPushUtil;
import cn.com.torlario.yuoa.utils.SPUtils;

import com.daldara.geslock.GesLockActivity;

import fox.core.security.sign.MD5Util;
import fox.server.StandInServer;
import fox.test.AppRun;
import fox.test.DeviceKeyStore;
import fox.test.Page;
import fox.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final StandInServer server = StandInServer.start();
    private final AppRun run = new AppRun();

    /**
     * Polls the latest toast for up to 10 seconds; the match is exact string equality, so a toast
     * that merely contains the text does not pass.
     */
    private static void awaitToast(String text) {
        AppRun.waitFor("the toast " + text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Gives the Robolectric shadow of the application's FingerprintManager, through which tests
     * fake hardware, enrolment and a successful scan.
     */
    private static org.robolectric.shadows.ShadowFingerprintManager fingerprints() {
        return org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /**
     * The scan is faked only after the fragment tagged myFragment in the current activity is
     * resumed, so that authenticationSucceeds reaches a dialog that is listening. The activity
     * current after the scan is returned.
     */
    private static Activity touchFinger(AppRun run) {
        AppRun.waitFor("the fingerprint dialog", 10000, () -> {
            android.app.Fragment dialog = run.current().getFragmentManager().findFragmentByTag("myFragment");
            return dialog != null && dialog.isResumed();
        });
        fingerprints().authenticationSucceeds();
        return run.current();
    }

    @Test
    public void theRightPasswordReachesTheHomeScreenAndAWrongOneShowsTheServersMessage() {
        Activity login = run.startToLogin();
        Screens.signIn(login, "zhangsan", "Oa@000000");
        // A wrong password shows the server's message as a toast, and no activity is started.
        awaitToast("用户名或密码错误");
        assertNull(run.followStartedActivity());

        // The same login screen is reused for the correct password, so nothing from the failed try
        // blocks a second request.
        Screens.signIn(login, "zhangsan", "Oa@123456");

        assertEquals(HomeActivity.class, run.awaitStarted("the home screen").getClass());
        // The stored login info gets loginFlag true, and the static display name is filled from
        // the server's reply.
        AppRun.waitFor("the old login", 10000, () -> LoginUserInfo.getUserLoginInfo(login).contains("\"loginFlag\":\"true\""));
        assertEquals("张三", LoginUserInfo.userName);
    }

    @Test
    public void anEmptyFieldOrAnUntickedAgreementIsRefusedBeforeAnyRequest() {
        Activity login = run.startToLogin();
        ((EditText) login.findViewById(R.id.tv_user_name)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.tv_pwd)).setText("Oa@123456");
        // The agreement is not ticked yet, so this first click is refused with login_tip1 even
        // though both fields are filled.
        login.findViewById(R.id.login_in_btn).performClick();
        assertEquals(login.getString(R.string.login_tip1), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.radio_btn).performClick();
        ((EditText) login.findViewById(R.id.tv_pwd)).setText("");
        login.findViewById(R.id.login_in_btn).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.tv_user_name)).setText("");
        login.findViewById(R.id.login_in_btn).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

        AppRun.idle();
        // After idling, the login endpoint appears nowhere in the server's recorded requests, so
        // every refusal happened on the device.
        assertFalse(server.office().requests.contains("mainApp/main/torlarioLogin"));
    }

    @Test
    public void aRememberedPasswordIsFilledInOnTheNextVisitAndAnUnrememberedOneIsNot() {
        Activity login = run.startToLogin();
        // Save-password is ticked before the first sign-in of the second account. Being a first
        // login, it goes through the gesture set-up before the home screen.
        login.findViewById(R.id.cb_save_pwd).performClick();
        Screens.signIn(login, "lisi", "Oa@654321");
        run.awaitStarted("the gesture set-up");
        draw(run.current(), "1235");
        draw(run.current(), "1235");
        run.awaitStarted("the home screen");

        // A fresh login screen fills both fields from the saved credentials.
        Activity again = run.start(new Intent(login, LoginActivity.class));
        assertEquals("lisi", ((TextView) again.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("Oa@654321", ((TextView) again.findViewById(R.id.tv_pwd)).getText().toString());

        // The checkbox starts ticked from the saved state, so this click unticks it. After this
        // sign-in the saved name stays but the password is cleared.
        again.findViewById(R.id.cb_save_pwd).performClick();
        Screens.signIn(again, "lisi", "Oa@654321");
        // The login screen finishing is the sign that this sign-in went through.
        AppRun.waitFor("the home screen", 10000, again::isFinishing);
        Activity third = run.start(new Intent(login, LoginActivity.class));
        assertEquals("lisi", ((TextView) third.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("", ((TextView) third.findViewById(R.id.tv_pwd)).getText().toString());
    }

    @Test
    public void theRegisteredGestureLogsInAndAnotherDoesNot() {
        Activity home = Screens.signInAs(run, "zhangsan", "Oa@123456");

        // For an account with a registered gesture, opening the login screen again leads to the
        // gesture screen instead of the password form.
        run.start(new Intent(home, LoginActivity.class));
        Activity lock = run.awaitStarted("the gesture screen");
        assertEquals(GesLockActivity.class, lock.getClass());
        // A pattern other than the registered one shows the error toast and starts no activity.
        draw(lock, "12369");
        awaitToast("手势密码错误");
        assertNull(run.followStartedActivity());

        // 14789 is the pattern the server holds for this account; it leads home and closes the
        // lock screen.
        draw(lock, "14789");
        assertEquals(HomeActivity.class, run.awaitStarted("the home screen").getClass());
        AppRun.waitFor("the gesture screen to close", 10000, lock::isFinishing);
    }

    @Test
    public void aFirstLoginSetsUpTheGestureBeforeTheHomeScreen() throws Exception {
        Screens.signIn(run.startToLogin(), "lisi", "Oa@654321");
        Activity lock = run.awaitStarted("the gesture set-up");
        assertEquals(GesLockActivity.class, lock.getClass());
        awaitToast("首次登录,请设置手势密码");
        draw(lock, "1235");
        // A second draw that differs starts the set-up over, so another pattern can be chosen.
        draw(lock, "1478");
        // After the restart the pattern is drawn once to choose it and once to confirm it, so the
        // server ends up with the digest of 1478 rather than 1235.
        draw(lock, "1478");
        draw(lock, "1478");

        assertEquals(HomeActivity.class, run.awaitStarted("the home screen").getClass());
        assertEquals(MD5Util.digestMD5("1478".getBytes()), server.office().users.get("lisi").passwordHand);
    }

    @Test
    public void anEnrolledFingerprintLogsIn() throws Exception {
        // The key store and the fake hardware are set up before signing in, because the enrolment
        // prompt comes right after the sign-in.
        DeviceKeyStore.install();
        fingerprints().setIsHardwareDetected(true);
        fingerprints().setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        Activity home = Screens.signInAs(run, "zhangsan", "Oa@123456");

        AppRun.waitFor("the enrolment prompt", 10000, () -> AppRun.latestDialog() != null && AppRun.latestDialog().findViewById(R.id.ok) != null);
        // Accepting the prompt opens the fingerprint dialog, and the scan faked by touchFinger
        // completes the enrolment.
        AppRun.latestDialog().findViewById(R.id.ok).performClick();
        touchFinger(run);
        // The stored digest starts empty and is polled until the registration has reached the
        // server.
        AppRun.waitFor("the fingerprint registered", 10000, () -> !server.office().users.get("zhangsan").passwordFingerprint.isEmpty());
        assertEquals(MD5Util.digestMD5("YOUR_SALT_PREFIXzhangsanYOUR_SALT_SUFFIX".getBytes()), server.office().users.get("zhangsan").passwordFingerprint);

        // The next login's reply tells the app that a fingerprint is registered.
        run.start(new Intent(home, LoginActivity.class));
        // This gesture login exists to fetch a reply that carries the registration; the
        // fingerprint path only shows on the visit after it.
        draw(run.awaitStarted("the gesture screen"), "14789");
        run.awaitStarted("the home screen");

        // On this visit the fingerprint dialog comes up, and a faked scan alone reaches the home
        // screen.
        run.start(new Intent(home, LoginActivity.class));
        touchFinger(run);
        assertEquals(HomeActivity.class, run.awaitStarted("the home screen").getClass());
    }

    @Test
    public void theForgottenPasswordStepsSetANewPasswordThatLogsIn() {
        Activity login = run.startToLogin();
        login.findViewById(R.id.forget_pwd).performClick();
        Activity forget = run.awaitStarted("the forgotten-password screen");
        android.widget.ImageView picture = forget.findViewById(R.id.fg_veri_code_iv);
        // The layout's placeholder stands until the code arrives, which may be before this line.
        AppRun.waitFor("a picture code", 10000, () -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.default_error);
        // The code is read only after the picture has changed, so it belongs to the picture now on
        // screen.
        String firstCode = server.office().lastPictureCode();
        android.graphics.drawable.Drawable firstPicture = picture.getDrawable();

        ((EditText) forget.findViewById(R.id.fg_account_et)).setText("zhangsan");
        ((EditText) forget.findViewById(R.id.fg_confirm_pwd_et)).setText(firstCode.equals("0000") ? "1111" : "0000");
        forget.findViewById(R.id.ok).performClick();
        TextView remind = forget.findViewById(R.id.fg_remind_tv);
        AppRun.waitFor("the wrong-code message", 10000, () -> "图片验证码错误".contentEquals(remind.getText()));
        // A wrong code also loads a new picture; a different Drawable object is the sign that it
        // arrived.
        AppRun.waitFor("a new picture code", 10000, () -> picture.getDrawable() != firstPicture);

        ((EditText) forget.findViewById(R.id.fg_confirm_pwd_et)).setText(server.office().lastPictureCode());
        forget.findViewById(R.id.ok).performClick();
        View phoneStep = forget.findViewById(R.id.fg_ll_authe);
        AppRun.waitFor("the phone step", 10000, () -> phoneStep.getVisibility() == View.VISIBLE);
        // The phone step shows the number masked, keeping its first three and last four digits.
        assertTrue(((TextView) forget.findViewById(R.id.fg_authe_phone_tip)).getText().toString().contains("138****0001"));

        ((EditText) forget.findViewById(R.id.fg_authe_phone_et)).setText("13800000001");
        forget.findViewById(R.id.fg_veri_get_code).performClick();
        // Asking for the code makes the server record one for that number; it is polled because
        // the request runs asynchronously.
        AppRun.waitFor("the SMS code", 10000, () -> server.office().smsCode("13800000001") != null);
        ((EditText) forget.findViewById(R.id.fg_authe_vercode_et)).setText("000000".equals(server.office().smsCode("13800000001")) ? "111111" : "000000");
        forget.findViewById(R.id.ok).performClick();
        TextView phoneRemind = forget.findViewById(R.id.fg_at_remind_tv);
        AppRun.waitFor("the code mismatch", 10000, () -> "短信验证码错误".contentEquals(phoneRemind.getText()));
        ((EditText) forget.findViewById(R.id.fg_authe_vercode_et)).setText(server.office().smsCode("13800000001"));
        forget.findViewById(R.id.ok).performClick();
        View passwordStep = forget.findViewById(R.id.fg_ll_set);
        AppRun.waitFor("the password step", 10000, () -> passwordStep.getVisibility() == View.VISIBLE);

        ((EditText) forget.findViewById(R.id.fg_new_pwd1_et)).setText("Oa@777777");
        ((EditText) forget.findViewById(R.id.fg_new_pwd2_et)).setText("Oa@777777");
        // The new password, entered identically twice, is accepted and the screen finishes. The
        // first login screen is still open and signs in with it below.
        forget.findViewById(R.id.ok).performClick();
        AppRun.waitFor("the screen to close", 10000, forget::isFinishing);

        Screens.signIn(login, "zhangsan", "Oa@777777");
        assertEquals(HomeActivity.class, run.awaitStarted("the home screen").getClass());
    }

    @Test
    public void theUsersAvatarIsFetchedAfterLoginAndLogoutWipesTheStoredUser() {
        Activity home = Screens.signInAs(run, "zhangsan", "Oa@123456");
        // The avatar URL is saved under the login name followed by userAvatarUrl, and it starts
        // empty until the fetch after sign-in finishes.
        AppRun.waitFor("the avatar", 10000, () -> !"".equals(SPUtils.get(home, "zhangsanuserAvatarUrl", "")));
        // The URL is built on the OFFICE base with the user number as the file name.
        assertEquals(StandInServer.OFFICE + "files/avatar/100001.png", LoginUserInfo.userAvatar);

        Page page = Page.open(run, "_www/oa-app/index.html");
        // onLogout on any local page clears the stored login info, the name and the avatar key,
        // each back to an empty string.
        page.send("UserPlugin", "onLogout", "{}");
        AppRun.idle();

        assertEquals("", SPUtils.get(home, "userLoginInfo", ""));
        assertEquals("", SPUtils.get(home, "userName", ""));
        assertEquals("", SPUtils.get(home, "zhangsanuserAvatarUrl", ""));
    }

    @Test
    public void aPushPayloadOpensItsPageOnceTheHomeScreenIsReady() {
        // Answers to the test before may still reach its home screen, which would take the saved
        // payload; they are let in first.
        AppRun.waitFor("the earlier requests", 10000, () -> com.zhy.http.okhttp.OkHttpUtils.getClient().dispatcher().runningCallsCount() == 0);
        // Running two seconds of main-looper time lets delayed tasks already queued run before the
        // new launch.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // A notification tapped while the app is not running starts it with the payload.
        AppRun.useOfficeServer();
        Activity splash = run.launch(new Intent().putExtra("payload", "{\"url\":\"clock?openType=2&id=7\"}"));
        // On a launch from the payload, the privacy dialog must be accepted before the login
        // screen appears.
        AppRun.waitFor("the privacy dialog", 20000, () -> AppRun.latestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) AppRun.latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = run.awaitStarted("the login screen");
        assertEquals(LoginActivity.class, login.getClass());

        Screens.signIn(login, "zhangsan", "Oa@123456");
        run.awaitStarted("the home screen");
        // The payload saved at launch is opened only once the home screen is up; a clock URL leads
        // to the punch screen.
        assertEquals(cn.com.torlario.yuoa.punch.PunchCardActivity.class.getName(), Screens.awaitIntent("the saved page").getComponent().getClassName());

        // A later tap reaches the push listener, which holds the application.
        GtPushUtil.handlePushMsg(splash.getApplication(), "clock?openType=2&id=8");
        // A later tap is handled straight away without a new sign-in, again mapping the clock URL
        // to the punch screen.
        assertEquals(cn.com.torlario.yuoa.punch.PunchCardActivity.class.getName(), Screens.awaitIntent("the page of a later push").getComponent().getClassName());
    }
}
