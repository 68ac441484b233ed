/*
 * Tests the attendance punch screen under Robolectric against the test server. The tests cover
 * choosing a punch point from a faked GPS fix, free punches outside every radius, face collection,
 * a point that needs a liveness check, and reminder settings. punchScreen grants permissions, sets
 * the location, signs in and opens the screen from the home applet; punches, faces and reminders
 * are then read from the server's clock records. Dialogs are found through
 * ShadowDialog.getLatestDialog by their message text, and awaitFinishPage checks the punchState
 * the result page received.
 */
package cn.com.torlario.yuoa.punch;

import static fox.test.Screens.signInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;


import cn.com.torlario.yuoa.R;

import com.google.gson.JsonObject;

import fox.server.StandInServer;
import fox.test.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PunchTest {

    private final StandInServer server = StandInServer.start();
    private final AppRun run = new AppRun();

    /**
     * Signs in, stands at the position and opens the punch screen from the home screen's applet.
     */
    private Activity punchScreen(String user, String password, double latitude, double longitude) {
        // Location, camera and storage permissions are granted up front, so the screens opened
        // later can use them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The fix is in place before sign-in, so the punch screen can read it on opening.
        standAt(latitude, longitude);
        Activity home = signInAs(run, user, password);
        fox.test.Screens.tap(home, "考勤打卡");
        Activity punch = run.awaitStarted("the punch screen");
        assertEquals(PunchCardActivity.class, punch.getClass());
        return punch;
    }

    /**
     * Enables the GPS provider and pushes one fix with 10 m accuracy and the current time. Later
     * calls move the user while a screen is open.
     */
    private static void standAt(double latitude, double longitude) {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * The place label shows the chosen point's name, or the prompt to choose one when no point is
     * in range.
     */
    private static String place(Activity punch) {
        return ((TextView) punch.findViewById(R.id.pc_place_tv)).getText().toString();
    }

    /**
     * Polls until the latest dialog is showing and its message view contains the text. It matches
     * by containment, so a part of the message is enough.
     */
    private static Dialog awaitDialog(String message) {
        AppRun.waitFor("the dialog " + message, 10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().contains(message));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Filters the server's stored punches by user number, keeping their stored order.
     */
    private List<JsonObject> punchesOf(String userNo) {
        return server.office().clock.punches.stream().filter(p -> userNo.equals(p.get("userNo").getAsString())).collect(Collectors.toList());
    }

    private Activity awaitFinishPage(Activity punch, int state) {
        Activity finish = run.awaitStarted("the result page");
        assertEquals(PunchFinishActivity.class, finish.getClass());
        // A missing extra reads as -1, which fails against any state the tests pass in.
        assertEquals(state, finish.getIntent().getIntExtra("punchState", -1));
        return finish;
    }

    @Test
    public void aPunchInsideAPointReachesTheSuccessPageAndASecondOneAsksToOverwrite() {
        // Inside 总部大楼 (100 m) and 研发中心 (radius 0, meaning 200 m): the preferred point is chosen,
        // also where numbers are written with a decimal comma.
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        Activity punch;
        try {
            punch = punchScreen("zhangsan", "Oa@123456", 39.9150, 116.4040);
            AppRun.waitFor("the chosen point", 15000, () -> place(punch).startsWith("总部大楼"));
        } finally {
            java.util.Locale.setDefault(locale);
        }

        punch.findViewById(R.id.btn2).performClick();
        Activity finish = awaitFinishPage(punch, 0);
        // The recorded punch names point P1 and has isOrderClock 0, so it is a punch at a point,
        // not a free one.
        assertEquals("P1", punchesOf("100001").get(0).get("clockAddressId").getAsString());
        assertEquals("0", punchesOf("100001").get(0).get("isOrderClock").getAsString());

        // Counts the coordinate fetches so far, so that the refetch after leaving the result page
        // can be told apart.
        int fetches = (int) server.office().requests.stream().filter(r -> r.endsWith("checkUserAndGetCoordinate")).count();
        finish.findViewById(R.id.ok).performClick();
        // Robolectric does not route a finished activity's result back on its own. The result
        // page's code and intent are therefore handed to the punch screen's pending request by
        // hand.
        shadowOf(punch).receiveResult(shadowOf(punch).getNextStartedActivityForResult().intent, shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
        // The answer is applied on the main looper once its call has finished.
        AppRun.waitFor("the points fetched again", 10000, () -> server.office().requests.stream().filter(r -> r.endsWith("checkUserAndGetCoordinate")).count() > fetches
                && com.zhy.http.okhttp.OkHttpUtils.getClient().dispatcher().runningCallsCount() == 0);
        AppRun.idle();

        punch.findViewById(R.id.btn2).performClick();
        // A second clock-in asks whether to overwrite; confirming keeps a single record for the
        // user, as the size check shows.
        awaitDialog("上班已打卡，是否覆盖打卡记录？").findViewById(R.id.confirm).performClick();
        awaitFinishPage(punch, 0);
        assertEquals(1, punchesOf("100001").size());
    }

    @Test
    public void aPointChosenAmongSeveralIsDroppedOnceTheUserWalksOutOfEveryRange() {
        Activity punch = punchScreen("zhangsan", "Oa@123456", 39.9150, 116.4040);
        AppRun.waitFor("the chosen point", 15000, () -> place(punch).startsWith("总部大楼"));

        // 167 m from 总部大楼 (100 m) and farther from 研发中心 (200 m); the next fixes drop the point
        standAt(39.9135, 116.4040);
        // Three seconds of main-looper time give the screen time to take the new fix.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        AppRun.waitFor("the point dropped", 15000, () -> place(punch).equals("请选择打卡点"));
        punch.findViewById(R.id.btn2).performClick();
        // With no point left, punching asks whether to clock in outside the range.
        awaitDialog("您未在打卡范围内，是否上班打卡?");
    }

    @Test
    public void outsideEveryRadiusTheRemarkMakesAFreePunchAndALaterPointEndsFreeMode() {
        // 167 m from 总部大楼, whose radius is 100 m
        Activity punch = punchScreen("zhangsan", "Oa@123456", 39.9135, 116.4040);
        AppRun.waitFor("the points", 15000, () -> place(punch).equals("请选择打卡点"));

        punch.findViewById(R.id.btn2).performClick();
        Dialog remark = awaitDialog("您未在打卡范围内，是否上班打卡?");
        ((EditText) remark.findViewById(R.id.et_info)).setText("拜访客户");
        remark.findViewById(R.id.confirm).performClick();
        awaitFinishPage(punch, 0);
        JsonObject free = punchesOf("100001").get(0);
        assertEquals("1", free.get("isOrderClock").getAsString());
        assertEquals("", free.get("clockAddressId").getAsString());
        assertEquals("拜访客户", free.get("orderClockRemark").getAsString());

        // 33 m from 研发中心, whose radius 0 means 200 m, and 183 m from 总部大楼 (100 m)
        standAt(39.9168, 116.4040);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // btn_loction asks for a new location, after which 研发中心 is the point in range.
        punch.findViewById(R.id.btn_loction).performClick();
        AppRun.waitFor("the point in range", 15000, () -> place(punch).startsWith("研发中心"));
        punch.findViewById(R.id.btn4).performClick();
        awaitFinishPage(punch, 0);
        // btn4 records a punch with goToOffWork 1; that record names P2 and is not a free punch,
        // which ends free mode.
        JsonObject atPoint = punchesOf("100001").stream().filter(p -> "1".equals(p.get("goToOffWork").getAsString())).findFirst().get();
        assertEquals("0", atPoint.get("isOrderClock").getAsString());
        assertEquals("P2", atPoint.get("clockAddressId").getAsString());
    }

    @Test
    public void aUserWithoutAFaceIsSentToFaceCollectionAndThenPunches() throws Exception {
        Activity punch = punchScreen("lisi", "Oa@654321", 39.9150, 116.4040);
        // An account with no face on record is asked to collect one first; confirming opens the
        // capture screen and finishes the punch screen.
        awaitDialog("请先采集人脸").findViewById(R.id.confirm).performClick();
        Activity capture = run.awaitStarted("face collection");
        assertEquals(PhotoCaptureActivity.class, capture.getClass());
        assertTrue(punch.isFinishing());

        capture.findViewById(R.id.takePhoto).performClick();
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries an output Uri from the app's file provider. The test writes
        // the photo itself in the external cache dir, under the Uri's last path segment.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("fox.app.yuoa.fileProvider", output.getAuthority());
        File photo = new File(capture.getExternalCacheDir(), output.getLastPathSegment());
        // A plain 320 by 480 bitmap in one colour, saved as JPEG at quality 90, serves as the
        // captured face.
        Bitmap face = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xFFE0B090);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            face.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The reply carries an empty intent because the photo already sits at the EXTRA_OUTPUT
        // location.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent());

        TextView result = capture.findViewById(R.id.ca_tip1);
        // The tip turns to 完成 once the face is saved, and the server then holds a face for user
        // 100002.
        AppRun.waitFor("the saved face", 15000, () -> "完成".contentEquals(result.getText()));
        assertFalse(server.office().clock.faces.get("100002").isEmpty());

        // A fresh punch screen now finds the face and lets the second account clock in at 总部大楼.
        Activity again = run.start(new Intent(capture, PunchCardActivity.class));
        AppRun.waitFor("the chosen point", 15000, () -> place(again).startsWith("总部大楼"));
        again.findViewById(R.id.btn2).performClick();
        awaitFinishPage(again, 0);
    }

    @Test
    public void whereAPointRequiresFaceRecognitionTheRefusedLivenessLicenceStopsThePunch() {
        Activity punch = punchScreen("zhangsan", "Oa@123456", 39.9300, 116.4300);
        AppRun.waitFor("the chosen point", 15000, () -> place(punch).startsWith("数据中心"));
        punch.findViewById(R.id.btn2).performClick();

        // The point 数据中心 needs a liveness check, which is refused on a licence error. The toast
        // starts with the failure text and mentions the licence.
        AppRun.waitFor("the liveness answer", 15000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("活体检测失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("license"));
        // A punch record is still stored, with faceChecked false, and no result page is started.
        assertFalse(punchesOf("100001").get(0).get("faceChecked").getAsBoolean());
        assertNull(run.followStartedActivity());
    }

    /**
     * The field opens a DialogFragment tagged hour_minute, whose TimePicker is set and confirmed
     * with the positive button. Idling before and after lets the dialog show and the chosen time
     * be applied.
     */
    private static void pickTime(Activity punch, View field, int hour, int minute) {
        field.performClick();
        AppRun.idle();
        android.app.DialogFragment picker = (android.app.DialogFragment) punch.getFragmentManager().findFragmentByTag("hour_minute");
        TimePicker clock = fox.test.Screens.find(picker.getDialog().getWindow().getDecorView(), TimePicker.class);
        clock.setHour(hour);
        clock.setMinute(minute);
        ((android.app.AlertDialog) picker.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    /**
     * Waits for a shown dialog that holds switch_btn1, the sign that the settings dialog rather
     * than another one is showing.
     */
    private static Dialog openSettings(Activity punch) {
        punch.findViewById(R.id.btn_set).performClick();
        AppRun.waitFor("the settings", 10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.switch_btn1) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void savedReminderSettingsShowNextTimeAndClashingTimesAreRefused() {
        Activity punch = punchScreen("zhangsan", "Oa@123456", 39.9150, 116.4040);
        Dialog settings = openSettings(punch);
        settings.findViewById(R.id.switch_btn1).performClick();
        // Turning on the reminder switch makes the time rows visible.
        AppRun.waitFor("the time rows", 10000, () -> settings.findViewById(R.id.rl_go_work).getVisibility() == View.VISIBLE);

        // 07:00 lies inside do-not-disturb (22:00 to 07:30, across midnight)
        pickTime(punch, settings.findViewById(R.id.go_work_time), 7, 0);
        // Cancelling the do-not-disturb warning leaves the time to be picked again, here 08:30.
        awaitDialog("上班打卡提醒时间在免打扰期间内").findViewById(R.id.cancel).performClick();
        pickTime(punch, settings.findViewById(R.id.go_work_time), 8, 30);
        // An off-work time equal to the go-to-work time is refused, and confirming the message
        // closes it.
        pickTime(punch, settings.findViewById(R.id.off_work_time), 8, 30);
        awaitDialog("不能与").findViewById(R.id.confirm).performClick();
        pickTime(punch, settings.findViewById(R.id.off_work_time), 17, 45);
        settings.findViewById(R.id.dialog_btn_ok).performClick();

        AppRun.waitFor("the saved reminder", 10000, () -> server.office().clock.reminders.containsKey("100001"));
        // The saved reminder reaches the server as isOpenRemind 1 with both chosen times.
        assertEquals("{\"isOpenRemind\":1,\"goToWorkTime\":\"08:30\",\"goOffWorkTime\":\"17:45\"}", server.office().clock.reminders.get("100001").toString());

        // Reopening the settings shows the saved times, with the time rows already visible.
        Dialog again = openSettings(punch);
        assertEquals("08:30", ((TextView) again.findViewById(R.id.go_work_time)).getText().toString());
        assertEquals("17:45", ((TextView) again.findViewById(R.id.off_work_time)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_go_work).getVisibility());
    }
}
