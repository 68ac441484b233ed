/*
 * Robolectric tests of the home screen after signing in against StandInServer. They cover the
 * applet grid, the tabs, the to-do list and its badge, back-to-exit, the applet editor's save,
 * cancel and drag-delete, the notice and questionnaire flow, and the mine page. Each test gets a
 * fresh server and AppRun from the field initialisers. It checks both what the screens show and
 * what the server recorded: statistics records picked out by their leading 9^, 8^ or 7^, and
 * requests by path. Waits poll for up to 10000 ms where the result arrives after the action
 * returns.
 */
package cn.com.torlario.yuoa.home;

import static fox.test.Screens.awaitIntent;
import static fox.test.Screens.signInAs;
import static fox.test.Screens.tap;
import static fox.test.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.MyWebActivity;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.adv.AdvActivity;
import cn.com.torlario.yuoa.applet.AppletEditActivity;
import cn.com.torlario.yuoa.applet.adapter.MenuEditTopAdapter;
import cn.com.torlario.yuoa.applet.util.AppletMeunDataUtil;

import com.google.gson.JsonObject;

import fox.server.StandInServer;
import fox.test.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * A new server for each test, because JUnit makes a new instance of the class for every test
     * method.
     */
    private final StandInServer server = StandInServer.start();
    private final AppRun run = new AppRun();

    /**
     * Returns the first of the texts 1 to 5 found in the bottom tab bar, or "" when none is there,
     * so only counts from 1 to 5 are recognised.
     */
    private static String badge(Activity home) {
        View bar = home.findViewById(R.id.bottomTabBar);
        for (String count : new String[]{"1", "2", "3", "4", "5"}) {
            if (withText(bar, count) != null) {
                return count;
            }
        }
        return "";
    }

    @Test
    public void theHomeScreenOpensOnTheServersAppletsWithItsTabsAndRecordsTheLogin() {
        Activity home = signInAs(run, "zhangsan", "Oa@123456");

        // The grid must show 会议室 and must not show 通讯录, which the assertion message calls a hidden
        // applet.
        AppRun.waitFor("the applets", 10000, () -> withText(home.getWindow().getDecorView(), "会议室") != null);
        assertNull("a hidden applet", withText(home.getWindow().getDecorView(), "通讯录"));
        // For this user the badge must settle on 3; the user with nothing to do expects no count.
        AppRun.waitFor("the to-do badge", 10000, () -> "3".equals(badge(home)));
        // The login is a statistics record starting 9^. The page-show record starts 8^ and
        // contains the page name 应用列表页.
        AppRun.waitFor("the login record", 10000, () -> server.gateway().statics.stream().anyMatch(record -> record.startsWith("9^")));
        AppRun.waitFor("the applets' page-show record", 10000, () -> server.gateway().statics.stream().anyMatch(record -> record.startsWith("8^") && record.contains("应用列表页")));

        tap(home, "社区");
        // The community tab launches an intent whose startUrl carries the actorno query.
        assertTrue(awaitIntent("the community page").getStringExtra("startUrl").contains("ytmpMobile/#/?actorno="));

        // The first back press only shows the exit hint toast and keeps the screen open; the
        // second press finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void theToDoTabListsTheServersItemsAndARowOpensItsBacklogPage() {
        Activity home = signInAs(run, "zhangsan", "Oa@123456");
        tap(home, "待办");
        AppRun.waitFor("the to-do rows", 10000, () -> withText(home.getWindow().getDecorView(), "请假审批") != null);
        assertTrue(withText(home.getWindow().getDecorView(), "审批") != null);
        // Once the rows have loaded, the empty view is GONE and the badge still reads 3.
        assertEquals(View.GONE, home.findViewById(R.id.no_todo_rl).getVisibility());
        assertEquals("3", badge(home));
        AppRun.waitFor("the to-do page-show record", 10000, () -> server.gateway().statics.stream().anyMatch(record -> record.startsWith("8^") && record.contains("待办一级页")));

        tap(home, "请假审批");
        String url = awaitIntent("the backlog page").getStringExtra("startUrl");
        assertTrue(url, url.startsWith("_www/oa-app/customPageIndex.html?setCustomPage=backlog&pageParams="));
        String decoded = Uri.decode(url);
        assertTrue(url, decoded.contains("\"menuNum\":\"leave\"") && decoded.contains("\"todoNum\":\"2\""));
    }

    @Test
    public void aUserWithNothingToDoSeesTheEmptyViewAndNoBadge() {
        // For the user with nothing to do, the empty view must become visible and the badge must
        // find no count.
        Activity home = signInAs(run, "lisi", "Oa@654321");
        tap(home, "待办");
        AppRun.waitFor("the empty view", 10000, () -> home.findViewById(R.id.no_todo_rl).getVisibility() == View.VISIBLE);
        assertEquals("", badge(home));
    }

    @Test
    public void anAppletOpensItsLocalPageAndThePunchAppletThePunchScreen() {
        Activity home = signInAs(run, "zhangsan", "Oa@123456");
        tap(home, "会议室");
        Intent page = awaitIntent("the applet's page");
        // A local applet opens MyWebActivity with a relative _www path as startUrl, and its click
        // record, starting 7^, contains the applet id.
        assertEquals(MyWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("_www/oa-app/customPageIndex.html?setCustomPage=meetingRoom", page.getStringExtra("startUrl"));
        AppRun.waitFor("the click record", 10000, () -> server.gateway().statics.stream().anyMatch(record -> record.startsWith("7^") && record.contains("meetingRoom")));

        // Starting the captured intent checks that the relative path is loaded as a file URL under
        // the www folder.
        Activity web = run.start(page);
        String loaded = shadowOf((android.webkit.WebView) fox.test.PageFinder.webView(web).getView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("file:///") && loaded.endsWith("/www/oa-app/customPageIndex.html?setCustomPage=meetingRoom"));

        // 考勤打卡 opens the native PunchCardActivity rather than a web page.
        tap(home, "考勤打卡");
        assertEquals(cn.com.torlario.yuoa.punch.PunchCardActivity.class.getName(), awaitIntent("the punch screen").getComponent().getClassName());
    }

    @Test
    public void theEditorsSavedAppletsAreWhatTheServerShowsNext() {
        Activity home = signInAs(run, "zhangsan", "Oa@123456");
        AppRun.waitFor("the applets", 10000, () -> withText(home.getWindow().getDecorView(), "会议室") != null);
        home.findViewById(R.id.btn_right).performClick();
        Activity editor = run.awaitStarted("the editor");
        assertEquals(AppletEditActivity.class, editor.getClass());

        RecyclerView top = editor.findViewById(R.id.recyle_top);
        RecyclerView bottom = editor.findViewById(R.id.recyle_bottom);
        // Clicking img_top on the third shown applet and then on the first candidate below changes
        // the shown list to notice, punch, contacts.
        top.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_top).performClick();
        AppRun.idle();
        bottom.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_top).performClick();
        AppRun.idle();
        tap(editor, "完成");

        // The server must hold the new order for user 100001 and the editor must finish. On
        // return, the grid must show 通讯录 without 会议室.
        AppRun.waitFor("the saved order", 10000, () -> server.office().home.shownApplets("100001").equals(Arrays.asList("notice", "punch", "contacts")));
        AppRun.waitFor("the editor to close", 10000, editor::isFinishing);
        run.returnTo(home);
        AppRun.waitFor("the new grid", 10000, () -> withText(home.getWindow().getDecorView(), "通讯录") != null);
        assertNull(withText(home.getWindow().getDecorView(), "会议室"));
    }

    @Test
    public void cancellingTheEditorChangesNeitherTheGridNorTheServer() {
        Activity home = signInAs(run, "zhangsan", "Oa@123456");
        AppRun.waitFor("the applets", 10000, () -> withText(home.getWindow().getDecorView(), "会议室") != null);
        // Here the editor is started directly rather than through btn_right.
        Activity editor = run.start(new Intent(home, AppletEditActivity.class));
        ((RecyclerView) editor.findViewById(R.id.recyle_top)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_top).performClick();
        AppRun.idle();
        // Cancelling after removing the first applet must leave both AppletMeunDataUtil's list and
        // the server's list as they were.
        tap(editor, "取消");

        assertTrue(editor.isFinishing());
        assertEquals(3, AppletMeunDataUtil.getSubMenuList1().size());
        assertEquals("notice", AppletMeunDataUtil.getSubMenuList1().get(0).getId());
        assertEquals(Arrays.asList("notice", "punch", "meeting"), server.office().home.shownApplets("100001"));
    }

    @Test
    public void theDeleteBadgeOfADraggedAppletRemovesThatApplet() {
        Activity home = signInAs(run, "zhangsan", "Oa@123456");
        AppRun.waitFor("the applets", 10000, () -> withText(home.getWindow().getDecorView(), "会议室") != null);
        Activity editor = run.start(new Intent(home, AppletEditActivity.class));
        RecyclerView top = editor.findViewById(R.id.recyle_top);
        MenuEditTopAdapter adapter = (MenuEditTopAdapter) top.getAdapter();

        // Starting from notice, punch, meeting: moves 0 to 1 and then 1 to 2 give punch, meeting,
        // notice. The jump 2 to 0 gives notice, punch, meeting, and 0 to 2 then gives punch,
        // meeting, notice again.
        adapter.onItemMove(0, 1);
        adapter.onItemMove(1, 2);
        // A fast drag passes two places in one step, and the rows between shift by one.
        adapter.onItemMove(2, 0);
        assertEquals("punch", adapter.getmDatas().get(1).getId());
        adapter.onItemMove(0, 2);
        // Measure and layout are forced so that the view holder at position 2 exists and shows the
        // moved row.
        top.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 480, 800);
        assertEquals("通知公告", ((TextView) top.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_single)).getText().toString());
        // The delete must remove notice, the row now shown at position 2, leaving punch and
        // meeting.
        top.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_top).performClick();

        assertEquals(2, adapter.getmDatas().size());
        assertEquals("punch", adapter.getmDatas().get(0).getId());
        assertEquals("meeting", adapter.getmDatas().get(1).getId());
    }

    @Test
    public void aNoticeIsShownThenMarkedReadAndTheQuestionnaireFollows() {
        // The server gets one notice with an image path and one questionnaire whose URL is on the
        // office host.
        JsonObject notice = new JsonObject();
        notice.addProperty("ID", "N1");
        notice.addProperty("QUESTITLE", "年会通知");
        notice.addProperty("FILEPATH", "/files/notice/N1.png");
        server.office().home.notices.add(notice);
        JsonObject questionnaire = new JsonObject();
        questionnaire.addProperty("ID", "Q1");
        questionnaire.addProperty("QUESTITLE", "满意度调查");
        questionnaire.addProperty("QUESURL", StandInServer.OFFICE + "questionnaire/Q1.html");
        server.office().home.questionnaires.add(questionnaire);

        Activity home = signInAs(run, "zhangsan", "Oa@123456");
        Activity adv = run.awaitStarted("the notice screen");
        assertEquals(AdvActivity.class, adv.getClass());
        assertEquals(View.VISIBLE, adv.findViewById(R.id.adv_btn).getVisibility());
        // adv_btn closes the notice screen and opens the questionnaire, and the server must also
        // receive the read mark through savePubTQuesFilled.
        adv.findViewById(R.id.adv_btn).performClick();

        assertEquals(StandInServer.OFFICE + "questionnaire/Q1.html", awaitIntent("the questionnaire").getStringExtra("startUrl"));
        assertTrue(adv.isFinishing());
        AppRun.waitFor("the notice read", 10000, () -> server.office().requests.contains("notificationApp/questionnaireApp/savePubTQuesFilled"));

        // On a second sign-in the questionnaire opens directly in MyWebActivity, and the new home
        // screen stays open.
        home.finish();
        Activity again = signInAs(run, "zhangsan", "Oa@123456");
        Intent next = awaitIntent("the questionnaire alone");
        assertEquals(MyWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StandInServer.OFFICE + "questionnaire/Q1.html", next.getStringExtra("startUrl"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void theMineTabShowsItsLocalPage() {
        Activity home = signInAs(run, "zhangsan", "Oa@123456");
        tap(home, "我的");
        // The mine tab loads its page into a web view under webViewFl, and the last URL loaded
        // must end in the local mine page.
        AppRun.waitFor("the mine page", 10000, () -> home.findViewById(R.id.webViewFl) != null && fox.test.PageFinder.webView(home) != null);
        String loaded = shadowOf((android.webkit.WebView) fox.test.PageFinder.webView(home).getView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.endsWith("/www/oa-app/customPageIndex.html?setCustomPage=mine"));
    }
}
