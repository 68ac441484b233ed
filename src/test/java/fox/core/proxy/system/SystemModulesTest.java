/*
 * Exercises the native system modules a web page reaches through the bridge, with roughly one test
 * per module: system info, files, clipboard, keyboard, platform, screen, telephony, permissions,
 * dialogs, zip, application, contacts, encryption and watermark. Each test opens the app's start
 * page with the permissions it needs already granted and calls module actions by class and action
 * name. It then checks the answer array (code, message, data) and the side effects in the file
 * systems, the window, the started intents or Robolectric's shadows. The helpers write files
 * through the same path conversion the modules use, so relative paths such as _doc/... point to
 * the same places.
 */
package fox.core.proxy.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import fox.core.cons.GlobalCode;
import fox.core.file.FileAccessor;
import fox.core.security.aes.AESUtils;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;
import fox.test.AppRun;
import fox.test.Page;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SystemModulesTest {

    /**
     * Used by page(), which passes it to Page.open for every test here.
     */
    private final AppRun run = new AppRun();

    /**
     * Grants the given permissions before the page opens, so a module's permission check already
     * sees them. With no arguments nothing extra is granted, and a module that needs a permission
     * will prompt.
     */
    private Page page(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Page.open(run, "_www/oa-app/index.html");
    }

    private static File file(String relative, String text) throws Exception {
        // Resolves the path with the same accessor the File and Zip modules use, so the test and
        // the module see one file. Parent folders are made first because a fresh run may not have
        // them.
        File file = new File(FileAccessor.getInstance().convert2AbsFullPath(relative));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static File picture(String relative, int width, int height) throws Exception {
        File file = new File(FileAccessor.getInstance().convert2AbsFullPath(relative));
        file.getParentFile().mkdirs();
        // A solid-colour ARGB bitmap saved as PNG gives a real, decodable picture of exactly width
        // by height pixels for the image modules to read.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Pops the next intent started on the application context, so each call consumes one intent in
     * start order. Intents started for result from an activity are not seen here.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void systemInfoDescribesTheDeviceAndTheApp() throws Exception {
        Page page = page();
        JSONObject info = new JSONObject(page.call("SystemInfo", "getSystemInfo", "{}")[2]);
        assertEquals("fox.app.yuoa", info.getString("packageId"));
        assertEquals("10000004", info.getString("appid"));
        assertEquals("android", info.getString("osType"));
        // The version name and the H5 version map come from the app's packaged configuration, so
        // these values change when those resources do.
        assertEquals("3.00.400", new JSONObject(page.call("SystemInfo", "getAppversion", "{}")[2]).getString("versionName"));
        assertTrue(new JSONObject(page.call("SystemInfo", "checkWifi", "{}")[2]).has("wifiEnabled"));
        assertEquals("{\"oa-app\":\"1\"}", page.call("SystemInfo", "getH5Version", "{}")[2]);
        assertFalse(new JSONObject(page.call("SystemInfo", "getUUID", "{}")[2]).getString("uuid").isEmpty());
        assertEquals("0", page.call("SystemInfo", "setBadgeNumber", "{\"number\":5}")[0]);
        // A number succeeds, but an empty argument is rejected with a non-zero code.
        assertNotEquals("0", page.call("SystemInfo", "setBadgeNumber", "")[0]);
    }

    @Test
    public void fileConvertsPathsAndCopiesMeasuresDigestsAndRemovesFiles() throws Exception {
        Page page = page(Manifest.permission.READ_EXTERNAL_STORAGE);
        file("_doc/notes/a.txt", "hello");

        // Type 2 selects the doc file system.
        assertEquals("doc", new JSONObject(page.call("File", "requestFileSystem", "{\"type\":2}")[2]).getString("name"));
        String absolute = new JSONObject(page.call("File", "convertLocalFileSystemURL", "_doc/notes/a.txt")[2]).getString("path");
        assertEquals(FileAccessor.getInstance().convert2AbsFullPath("_doc/notes/a.txt"), absolute);
        // Converting the absolute path back gives the relative form, so the two conversions
        // round-trip for a path inside the file systems. A path outside them is refused.
        assertEquals("_doc/notes/a.txt", new JSONObject(page.call("File", "convertAbsoluteFileSystem", absolute)[2]).getString("path"));
        assertNotEquals("a path outside the file systems", "0", page.call("File", "convertLocalFileSystemURL", "/etc/hosts")[0]);

        // size is a string with a B suffix: the five bytes of hello give 5B.
        assertEquals("5B", new JSONObject(page.call("File", "getMetadata", "{\"srcTarget\":\"_doc/notes/a.txt\",\"recursive\":0}")[2]).getString("size"));
        // newName has no extension, yet the copy keeps the source's .txt, as the read of b.txt
        // shows.
        assertEquals("0", page.call("File", "copyTo", "{\"srcPath\":\"_doc/notes/a.txt\",\"destPath\":\"_downloads/\",\"newName\":\"b\"}")[0]);
        assertEquals("hello", new String(Files.readAllBytes(new File(FileAccessor.getInstance().convert2AbsFullPath("_downloads/b.txt")).toPath())));
        // The md5 digest of the copied file's bytes, returned as lower-case hex.
        assertEquals("5d41402abc4b2a76b9719d911017c592",
                new JSONObject(page.call("File", "getFileDigestInfo", "{\"filePath\":\"_downloads/b.txt\",\"digestAlgorithm\":\"md5\"}")[2]).getString("digest"));
        // A digest keeps its leading zero digits: the SHA-1 of "draft" starts with 0e.
        file("_doc/notes/draft.txt", "draft");
        assertEquals("0e7766b460fd2a39a2fd81d4a3a636b033b52be4",
                new JSONObject(page.call("File", "getFileDigestInfo", "{\"filePath\":\"_doc/notes/draft.txt\",\"digestAlgorithm\":\"sha1\"}")[2]).getString("digest"));
        // A folder copied under a new name lands at that name.
        JSONObject folder = new JSONObject(page.call("File", "copyTo", "{\"srcPath\":\"_doc/notes\",\"destPath\":\"_downloads/\",\"newName\":\"notes-2027\"}")[2]);
        // A folder copy answers with the new folder's JSON. Its name is the new name, and the
        // files inside keep their own names.
        assertEquals("notes-2027", folder.getString("name"));
        assertEquals("hello", new String(Files.readAllBytes(new File(FileAccessor.getInstance().convert2AbsFullPath("_downloads/notes-2027/a.txt")).toPath())));
        // Copying a folder into a path under itself is refused with the not-parent-to-child code.
        assertEquals("a folder copied into itself", GlobalCode.File.IO_EXCEPTION_NOT_PARENT_TO_CHILD_PARAMS,
                page.call("File", "copyTo", "{\"srcPath\":\"_doc/notes\",\"destPath\":\"_doc/notes/\",\"newName\":\"copy\"}")[0]);
        // remove with recursive 0 deletes a single file.
        assertEquals("0", page.call("File", "remove", "{\"srcTarget\":\"_downloads/b.txt\",\"recursive\":0}")[0]);
        assertFalse(new File(FileAccessor.getInstance().convert2AbsFullPath("_downloads/b.txt")).exists());
        // An empty argument fails with a non-zero code.
        assertNotEquals("0", page.call("File", "getMetadata", "")[0]);
    }

    @Test
    public void pastBoardSetsAndGetsTheClipboard() throws Exception {
        Page page = page();
        // The text is checked through ClipboardManager and again through the module, so set and
        // get agree with the system clipboard and with each other.
        assertEquals("0", page.call("PastBoard", "setClipboardData", "会议纪要")[0]);
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals("会议纪要", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("会议纪要", new JSONObject(page.call("PastBoard", "getClipboardData", "")[2]).getString("data"));
    }

    @Test
    public void keyboardShowsAndHides() {
        Page page = page();
        // Only the result codes are checked; the keyboard's visibility is not.
        assertEquals("0", page.call("Keyboard", "showSoftKeybord", "")[0]);
        assertEquals("0", page.call("Keyboard", "hideSoftKeybord", "")[0]);
    }

    @Test
    public void platformOpensAddressesAndShutsDown() {
        Page page = page(Manifest.permission.CALL_PHONE);
        // openURL starts a VIEW intent for the address on the application context.
        assertEquals("0", page.call("Platform", "openURL", "{\"url\":\"https://example.org/oa\",\"identity\":\"\"}")[0]);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/oa", view.getDataString());

        // dial starts its intent for result from the page's activity, so it is read from that
        // activity's shadow after idling rather than through nextStarted.
        page.send("Platform", "dial", "{\"number\":\"10086\"}");
        AppRun.idle();
        Intent call = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        // shutdown finishes the page's activity once the looper has run.
        page.send("Platform", "shutdown", "{}");
        AppRun.idle();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void screenSetsBrightnessWakeLockAndScreenshotProtection() throws Exception {
        Page page = page(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each window change is applied on the main looper, so the test idles before reading the
        // window attributes.
        assertEquals("0", page.call("Screen", "setBrightness", "{\"value\":0.4}")[0]);
        AppRun.idle();
        assertEquals(0.4f, page.activity.getWindow().getAttributes().screenBrightness, 0.01f);
        // getBrightness reads back the value that was set, within a float tolerance.
        assertEquals(0.4, new JSONObject(page.call("Screen", "getBrightness", "{}")[2]).getDouble("value"), 0.01);
        assertEquals("0", page.call("Screen", "setWakelock", "{\"keepScreenOn\":true}")[0]);
        AppRun.idle();
        assertTrue((page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("0", page.call("Screen", "disableScreenShot", "{}")[0]);
        AppRun.idle();
        assertTrue((page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals("0", page.call("Screen", "enableScreenShot", "{}")[0]);
        AppRun.idle();
        // enableScreenShot clears FLAG_SECURE again, leaving the other flags such as
        // keep-screen-on in place.
        assertEquals(0, page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void telephonyReadsTheSimAndReportsAPhoneStateDenial() {
        // READ_PHONE_STATE is not granted, so getIMSI first asks for it, and the prompt's request
        // names that permission.
        Page denied = page();
        String asked = denied.send("Telephony", "getIMSI", "");
        AppRun.idle();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(denied.activity).getLastRequestedPermission().requestedPermissions[0]);
        // Denying the prompt answers the waiting call with code 2 and the refusal message.
        answerPrompt(denied, null, android.content.pm.PackageManager.PERMISSION_DENIED);
        String[] refusal = denied.await(asked);
        assertEquals("2", refusal[0]);
        assertEquals("没有读取电话状态的权限", refusal[1]);

        // Once the permission is granted, the same page answers synchronously with the SIM values
        // set on the shadow telephony manager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSubscriberId("460001234567890");
        shadowOf(telephony).setLine1Number("13800000001");
        assertEquals("460001234567890", denied.call("Telephony", "getIMSI", "")[2]);
        assertEquals("13800000001", denied.call("Telephony", "getNumber", "")[2]);
    }

    @Test
    public void aPermissionPromptNamesOnlyTheRefusedPermissionsAndAnswersOnce() throws Exception {
        Page page = page();
        // Callback answers are collected in order, so each case can check which callback ran and
        // that it ran only once.
        java.util.List<String> answers = new java.util.ArrayList<>();
        PermissionCallback record = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                answers.add("granted " + String.join(",", permissions));
            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                answers.add("declined " + String.join(",", permissions));
            }
        };
        int granted = android.content.pm.PackageManager.PERMISSION_GRANTED;
        // Without module names the system is still asked, and a refusal names only what was refused.
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new String[0], record);
        assertTrue(answers.toString(), answers.isEmpty());
        answerPrompt(page, null, granted, android.content.pm.PackageManager.PERMISSION_DENIED);
        assertEquals("[declined " + Manifest.permission.RECORD_AUDIO + "]", answers.toString());

        // An interrupted prompt grants nothing.
        answers.clear();
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, "通讯录", record);
        // An answer with no permissions and no results stands for the interrupted prompt. It gives
        // a decline with an empty list of names.
        answerPrompt(page, new String[0]);
        assertEquals("[declined ]", answers.toString());

        // A location probe that cannot run hands over to the system prompt, whose answer is the only one.
        answers.clear();
        // The manufacturer set on the build selects the location-probe path, yet the system prompt
        // for fine location is requested at once.
        ShadowBuild.setManufacturer("OPPO");
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, "定位", record);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(page.activity).getLastRequestedPermission().requestedPermissions[0]);
        // Waits 1.5 s of real time and idles so any delayed probe work runs. The single granted
        // entry afterwards shows the probe added no answer of its own.
        Thread.sleep(1500);
        AppRun.idle();
        answerPrompt(page, null, granted);
        assertEquals("[granted " + Manifest.permission.ACCESS_FINE_LOCATION + "]", answers.toString());
    }

    /**
     * Answers the page's last permission prompt as the system does, which also lets the page ask
     * again.
     */
    private static void answerPrompt(Page page, String[] permissions, int... results) {
        // Uses the request the shadow recorded, so the request code matches the one the waiting
        // helper expects.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        // The result is delivered directly rather than through the system, so the activity's
        // in-progress flag would otherwise stay set for the next request.
        org.robolectric.util.ReflectionHelpers.setField(page.activity, "mHasCurrentPermissionsRequest", false);
        // A null permissions argument echoes the requested names. Results are matched to the names
        // by position.
        page.activity.onRequestPermissionsResult(request.requestCode, permissions == null ? request.requestedPermissions : permissions, results);
    }

    @Test
    public void uiShowsToastsWaitingAndActionSheets() throws Exception {
        Page page = page();
        assertEquals("0", page.call("Toast", "toast", "{\"message\":\"已保存\",\"styles\":{}}")[0]);
        // The text is looked for among the views of the latest toast, not in a plain toast
        // message.
        assertTrue(AppRun.texts(ShadowToast.getLatestToast().getView()).contains("已保存"));
        assertEquals("0", page.call("Loading", "showWaiting", "加载中")[0]);
        assertTrue(AppRun.describe(page.activity).contains("加载中"));
        // Only the dismissed dialog is checked, not closeWaiting's code.
        page.call("Loading", "closeWaiting", "");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The sheet waits for a tap, so it is sent and awaited later. Tapping the second button
        // gives index 1, counting buttons from zero.
        String sheet = page.send("ActionSheet", "actionSheet", "{\"title\":\"分享到\",\"cancel\":\"取消\",\"buttons\":[\"邮件\",\"短信\"]}");
        AppRun.idle();
        fox.test.Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "短信");
        JSONObject chosen = new JSONObject(page.await(sheet)[2]);
        assertEquals(1, chosen.getInt("index"));
        assertEquals("短信", chosen.getString("content"));
        // A non-JSON argument fails with a non-zero code.
        assertNotEquals("0", page.call("Toast", "toast", "not json")[0]);
    }

    @Test
    public void zipCompressesAndDecompressesAFolder() throws Exception {
        Page page = page(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        file("_doc/report/a.txt", "alpha");
        file("_doc/report/sub/b.txt", "beta");

        // compress answers with the zip's absolute path in data, and the file there is non-empty.
        String zip = new JSONObject(page.call("Zip", "compress", "{\"src\":\"_doc/report\",\"zipfile\":\"_doc/report.zip\"}")[2]).getString("data");
        assertTrue(new File(zip).length() > 0);
        // findFile searches the unpacked tree by name, so the checks pass whether or not the top
        // folder's name is kept inside the archive.
        String target = new JSONObject(page.call("Zip", "decompress", "{\"zipfile\":\"_doc/report.zip\",\"target\":\"_doc/unpacked\"}")[2]).getString("data");
        assertEquals("beta", new String(Files.readAllBytes(findFile(new File(target), "b.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("alpha", new String(Files.readAllBytes(findFile(new File(target), "a.txt").toPath()), StandardCharsets.UTF_8));
        assertNotEquals("0", page.call("Zip", "compress", "")[0]);
    }

    /**
     * Depth-first search for the first entry with the name. A child's own name is checked before
     * its subtree. Returns null when nothing matches or root cannot be listed.
     */
    private static File findFile(File root, String name) {
        File[] children = root.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.getName().equals(name)) {
                    return child;
                }
                File found = child.isDirectory() ? findFile(child, name) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void zipCompressesAPictureToTheRequestedSizeUnderItsJpegName() throws Exception {
        Page page = page(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        picture("_doc/photo.png", 400, 200);

        // Width 50% of 400 gives 200, and the height keeps the aspect ratio: 200 becomes 100. The
        // dst's .png is replaced by .jpg, which is both where the file lands and what target
        // reports.
        String[] answer = page.call("Zip", "compressImage", "{\"src\":\"_doc/photo.png\",\"dst\":\"_doc/small.png\",\"width\":\"50%\",\"quality\":80}");
        assertEquals("0", answer[0]);
        JSONObject result = new JSONObject(answer[2]);
        assertEquals(200, result.getInt("width"));
        assertEquals(100, result.getInt("height"));
        assertEquals("_doc/small.jpg", result.getString("target"));
        assertTrue(new File(FileAccessor.getInstance().convert2AbsFullPath("_doc/small.jpg")).isFile());
        assertTrue(result.getLong("size") > 0);
    }

    @Test
    public void applicationOpensPagesAddressesAndMessagesAndKnowsInstalledApps() throws Exception {
        Page page = page();
        // openWeb starts a custom action with the address in an extra, on the application context.
        assertEquals("0", page.call("Application", "openWeb", "https://example.org/notice")[0]);
        Intent web = nextStarted();
        assertEquals("action.fox.app.web", web.getAction());
        assertEquals("https://example.org/notice", web.getStringExtra("extra_key_start_url"));
        // The intent names no component, so it is resolved through the package manager to find the
        // handling activity, which the app run then starts.
        web.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(web, 0).getComponentInfo().getComponentName());
        Activity screen = run.start(web);
        assertEquals(fox.core.view.WebViewActivity.class, screen.getClass());

        // existApp is true for the app's own package id and false for an unknown one.
        assertTrue(new JSONObject(page.call("Application", "existApp", "{\"packageId\":\"fox.app.yuoa\"}")[2]).getBoolean("result"));
        assertFalse(new JSONObject(page.call("Application", "existApp", "{\"packageId\":\"no.such.app\"}")[2]).getBoolean("result"));
        assertTrue(new JSONObject(page.call("Application", "getLauncherPram", "{}")[2]).has("launcher"));

        // sendSMS opens a SENDTO intent with the message in sms_body. With an empty number and
        // message, it answers code 2 instead.
        page.send("Application", "sendSMS", "{\"phoneNum\":\"13800000001\",\"message\":\"会议改到三点\"}");
        AppRun.idle();
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("会议改到三点", sms.getStringExtra("sms_body"));
        assertEquals("2", page.call("Application", "sendSMS", "{\"phoneNum\":\"\",\"message\":\"\"}")[0]);
    }

    /**
     * The device's address book.
     */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // MatrixCursor needs each row to have as many values as projection has columns. These
            // rows therefore serve only an eight-column query in the order the values assume. Both
            // rows share contact id 7: one is a name row and one is a phone row.
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[]{1, 7, "王小明", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "王小明", "小明", "王", 1});
            rows.addRow(new Object[]{2, 7, "王小明", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "13800000003", 2, null, 1});
            return rows;
        }

        /**
         * The remaining methods are inert: there is no type, and writes change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void contactsListTheAddressBook() throws Exception {
        // Registers the provider under the contacts authority, so the module's queries reach it
        // instead of the shadow resolver's empty default.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        Page page = page(Manifest.permission.READ_CONTACTS);
        JSONArray contacts = new JSONArray(page.call("Contacts", "getAddressBook", "{}")[2]);
        // The two data rows with the same contact id merge into one contact that carries both the
        // name and the phone.
        assertEquals(1, contacts.length());
        JSONObject contact = contacts.getJSONObject(0);
        assertEquals("7", contact.getString("id"));
        assertEquals("王小明", contact.getString("displayName"));
        assertEquals("王", contact.getString("name"));
        assertEquals("13800000003", contact.getJSONArray("iphoneNums").getString(0));
    }

    @Test
    public void encryptionRoundTripsAesAndDigestsMd5() throws Exception {
        Page page = page();
        // encrypt 1 seals the text. The sealed text is then opened with AESUtils directly, so the
        // module's output is checked against the library and not only against itself.
        String sealed = new JSONObject(page.call("EncryptDesEncrypt", "aes", "{\"originData\":\"工资条\",\"key\":\"0123456789abcdef\",\"encrypt\":1}")[2]).getString("resultData");
        assertNotEquals("工资条", sealed);
        assertEquals("工资条", AESUtils.aesDecode(sealed, "0123456789abcdef"));
        assertEquals("工资条", new JSONObject(page.call("EncryptDesEncrypt", "aes",
                "{\"originData\":\"" + sealed + "\",\"key\":\"0123456789abcdef\",\"encrypt\":0}")[2]).getString("resultData"));
        // md5 answers in data rather than resultData. A non-JSON argument gets code 77001.
        assertEquals("5d41402abc4b2a76b9719d911017c592", new JSONObject(page.call("EncryptDesEncrypt", "md5", "{\"text\":\"hello\"}")[2]).getString("data"));
        assertEquals("77001", page.call("EncryptDesEncrypt", "md5", "not json")[0]);
    }

    @Test
    public void aWatermarkIsDrawnOnThePicture() throws Exception {
        Page page = page();
        File photo = picture("_doc/site.png", 200, 120);
        // The modified time is pushed 10 s back first, so a later time proves the module rewrote
        // the file in place at the path it returns.
        long before = photo.lastModified();
        photo.setLastModified(before - 10000);
        String[] answer = page.call("WaterMark", "addWatermark", "{\"watermarks\":[\"张三 2026-12-17\"],\"path\":\"" + photo.getAbsolutePath() + "\"}");
        assertEquals("0", answer[0]);
        assertEquals(photo.getAbsolutePath(), answer[2]);
        assertTrue(photo.lastModified() > before - 10000);
    }
}
