/*
 * Robolectric tests for the message tab in MainActivity, the per-type notice lists in
 * MessageActivty with their paging, and the notice detail. The tab fetches unread counts through
 * `get_notice_count`, and `tabRows` waits until row 0 shows an expected count. `openList` taps a
 * tab row, checks and builds the list screen it started, and waits for a first page or the empty
 * view. `pull` sends a synthetic drag to XListView2 to refresh or to load the next page. The tests
 * check row counts, titles, toasts and notice records on the server, and `app` keeps the tab's
 * controller so a test can pause and resume it.
 */
package com.calmero.howonder_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmero.howonder_app.activity.LoginActivity;
import com.calmero.howonder_app.activity.MainActivity;
import com.calmero.howonder_app.activity.MessageActivty;
import com.calmero.howonder_app.activity.MessageDetailActivty;
import com.calmero.howonder_app.net.ApiClient2;
import com.calmero.howonder_app.view.XListView2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import standin.StandinServer;

/** 消息：消息标签（MainActivity 底部的"消息"）、某类消息的列表与分页、消息详情。 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Rule
	public Standin standin = new Standin();

	/**
	 * Set by `openTab`; the detail test pauses and resumes it so that the tab fetches its counts
	 * again.
	 */
	private ActivityController<MainActivity> app;

	/** Starts the app and taps the footer's 消息. */
	private MainActivity openTab() {
		app = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = app.get();
		// The idle lets the tab switch and the work it posts run before a caller reads the rows.
		main.findViewById(R.id.message_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static View row(ListView list, int position) {
		// Builds a new row view from the adapter instead of reading a laid-out child, so it
		// reflects the current data without any layout.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The tab's four rows once get_notice_count has answered with that unread count of 系统消息. */
	private ListView tabRows(MainActivity main, String sysCount) {
		ListView list = (ListView) main.findViewById(R.id.message_list);
		// Row 0 is 系统消息; the wait ends only once its count text equals the expected count, that
		// is, once the counts have been answered.
		standin.await("the unread counts", () -> sysCount.equals(text(row(list, 0), R.id.message_item_count)));
		return list;
	}

	/** The seeded owner logged in, the app started on the message tab, its counts shown. */
	private MainActivity ownerTab() {
		standin.loginOwner();
		MainActivity main = openTab();
		tabRows(main, "5");
		return main;
	}

	/** Taps a row of the tab and opens the notice list it asks for, with its first page loaded. */
	private MessageActivty openList(MainActivity main, int position) {
		ListView tab = (ListView) main.findViewById(R.id.message_list);
		// Taps the row with its position as the id; the next started intent must open the notice
		// list for that row's type.
		tab.performItemClick(row(tab, position), position, position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageActivty.class.getName(), intent.getComponent().getClassName());
		MessageActivty activity = Robolectric.buildActivity(MessageActivty.class, intent).setup().get();
		// A list with notices ends the wait with rows, and an empty type ends it with
		// `message_null` shown; a test waiting for just one of these would hang on the other case.
		standin.await("the first page", () -> notices(activity) > 0 || activity.findViewById(R.id.message_null).isShown());
		return activity;
	}

	private static XListView2 list(MessageActivty activity) {
		return (XListView2) activity.findViewById(R.id.message_list);
	}

	/** Notice rows shown (the list's header and footer left out). */
	private static int notices(MessageActivty activity) {
		// XListView2 counts a header and a footer as well, so 12 entries mean 10 notices.
		return list(activity).getCount() - 2;
	}

	/** The title of the notice row at that index (the list's first row is its header). */
	private static String title(MessageActivty activity, int index) {
		// Index 0 is the first notice, which sits at list position 1 behind the header.
		return text(row(list(activity), index + 1), R.id.message_system_type);
	}

	/**
	 * The finger pulls the list: down from its first row (pull-down refresh) or up at its end
	 * (pull-up load more). Before that the list is scrolled to that row (header and footer can't be
	 * selected).
	 */
	private static void pull(ListView list, boolean down) {
		// 上一次加载的进度一秒后才收起
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Selects the first notice for a pull-down, or the last notice (count - 2, before the
		// footer) for a pull-up, then idles 100 ms so the scroll settles.
		list.setSelection(down ? 1 : list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A pull-down starts at y=100 and moves +20 per step to 400, and a pull-up runs from 400
		// to 100; 15 moves 20 ms apart are followed by the release at 320 ms.
		float from = down ? 100 : 400, step = down ? 20 : -20;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int i = 1; i <= 15; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, from + i * step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 50, from + 15 * step, 0));
	}

	private static String shown(long seconds, String pattern) {
		// Turns seconds into milliseconds and formats them in the test's default time zone and
		// locale, so the expected text follows the machine the tests run on.
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	@Test
	public void tabShowsUnreadCountsAndNewestNotices() {
		// For the owner the counts are 5 system notices, then 2 and 1 in the next rows.
		ListView list = (ListView) ownerTab().findViewById(R.id.message_list);
		View sys = row(list, 0);
		assertEquals("系统消息", text(sys, R.id.message_item_title));
		assertEquals("您的账号在新设备登录，如非本人操作请修改密码。", text(sys, R.id.message_item_info));
		assertEquals(shown(1797499400, "HH:mm"), text(sys, R.id.message_item_time));
		// A row that shows an unread count hides its right arrow.
		assertEquals(View.GONE, sys.findViewById(R.id.message_item_img_right).getVisibility());
		assertEquals("2", text(row(list, 1), R.id.message_item_count));
		assertEquals("1", text(row(list, 2), R.id.message_item_count));
		// 懊悔中心的消息都已读：只有箭头和默认说明
		View repent = row(list, 3);
		assertEquals("懊悔中心", text(repent, R.id.message_item_title));
		assertEquals("错过了，就是一辈子", text(repent, R.id.message_item_info));
		assertEquals(View.GONE, repent.findViewById(R.id.message_item_count).getVisibility());
		assertEquals(View.VISIBLE, repent.findViewById(R.id.message_item_img_right).getVisibility());
	}

	@Test
	public void loggedOutTabOpensLoginAndComesBack() {
		MainActivity main = openTab();
		ShadowActivity shadow = shadowOf(main);
		// Opening the tab while logged out starts LoginActivity at once.
		Intent login = shadow.getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// 没登录就返回：回到首页
		shadow.receiveResult(login, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The selected footer text is red: after the cancelled login the home tab is selected, not
		// messages.
		int red = main.getResources().getColor(R.color.footer_select_red);
		assertEquals(red, ((TextView) main.findViewById(R.id.home_text)).getCurrentTextColor());
		assertTrue(red != ((TextView) main.findViewById(R.id.message_text)).getCurrentTextColor());

		// 再点"消息"，登录后返回：显示各类消息
		main.findViewById(R.id.message_layout).performClick();
		login = shadow.getNextStartedActivity();
		// The login is built from the very intent the tab started, then completed with the owner's
		// password.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		activity.findViewById(R.id.common_login_TextView).performClick();
		((EditText) activity.findViewById(R.id.input_phoneNum)).setText("13800000001");
		((EditText) activity.findViewById(R.id.sign_checkNum5)).setText("123456");
		activity.findViewById(R.id.user_submit).performClick();
		standin.await("the login", activity::isFinishing);
		// Handing the login's result code back to the tab makes it show its four rows with the
		// count 5, and turns its footer text red.
		shadow.receiveResult(login, shadowOf(activity).getResultCode(), null);
		assertTrue(tabRows(main, "5").isShown());
		assertEquals(red, ((TextView) main.findViewById(R.id.message_text)).getCurrentTextColor());
	}

	@Test
	public void listPagesByTenAndRefreshRestartsAtPageOne() {
		MainActivity main = ownerTab();
		MessageActivty activity = openList(main, 0);
		assertEquals(10, notices(activity));
		// 下拉刷新的头部平时高度为 0
		assertEquals(0, list(activity).getChildAt(0).getHeight());
		View first = row(list(activity), 1);
		assertEquals("账户安全", text(first, R.id.message_system_type));
		assertEquals(shown(1797499400, "yyyy-MM-dd HH:mm:ss  EEEE"), text(first, R.id.message_system_time));

		pull(list(activity), false);
		// A pull-up adds page 2 (3 more notices, 13 in all); the next pull-up finds no page 3,
		// toasts 无数据 and keeps the 13 rows.
		standin.await("page 2", () -> notices(activity) == 13);
		assertEquals("房源审核通过", title(activity, 12));
		pull(list(activity), false);
		assertEquals("无数据！", standin.awaitToast());
		assertEquals(13, notices(activity));

		// 下拉刷新从第 1 页重来，之后上拉取第 2 页，不跳页
		pull(list(activity), true);
		// The refresh replaces the rows with page 1, and the following pull-up reaches exactly 13,
		// so the page counter restarted instead of asking for page 3.
		standin.await("page 1 again", () -> notices(activity) == 10);
		assertEquals("账户安全", title(activity, 0));
		pull(list(activity), false);
		standin.await("page 2 after the refresh", () -> notices(activity) == 13);

		// 再打开的列表也从第 2 页接着取
		activity.findViewById(R.id.header_back).performClick();
		assertTrue(activity.isFinishing());
		// A newly opened list starts its own paging: page 1, then its first pull-up yields 13
		// rows.
		MessageActivty again = openList(main, 0);
		pull(list(again), false);
		standin.await("page 2 of the next list", () -> notices(again) == 13);
		assertEquals("验房安排", title(again, 11));

		// 没有网络时下拉刷新：旧的行不留在列表里
		ApiClient2.baseUrl = "http://127.0.0.1:1/";
		pull(list(again), true);
		assertEquals("失败", standin.awaitToast());
		assertEquals(0, notices(again));
	}

	@Test
	public void refusedCountsLeaveTheRowsWorking() {
		// Every `get_notice_count` call is now refused with this message, while the other calls
		// are still answered.
		standin.server.on("get_notice_count", req -> {
			throw new StandinServer.Refused("系统繁忙");
		});
		standin.loginOwner();
		MainActivity main = openTab();
		// 未读数被拒：四行照常显示，没有未读数，点开仍是该类消息
		assertEquals(10, notices(openList(main, 0)));
		ListView tab = (ListView) main.findViewById(R.id.message_list);
		assertEquals(4, tab.getAdapter().getCount());
		// The tab keeps its 4 rows and shows no unread count.
		assertEquals(View.GONE, row(tab, 0).findViewById(R.id.message_item_count).getVisibility());
	}

	@Test
	public void typeRowsShowTheirOwnNoticesOrNoData() {
		// Drops every notice of type "5" before the tab loads; row 3's list is then expected to be
		// empty.
		standin.server.list("notices").asList().removeIf(n -> "5".equals(n.getAsJsonObject().get("type").getAsString()));
		MainActivity main = ownerTab();
		MessageActivty reduce = openList(main, 1);
		assertEquals(3, notices(reduce));
		assertEquals("您收藏的胜利路家园房源降价5万，现价148万。", text(row(list(reduce), 1), R.id.message_depreciate_info));

		// 懊悔中心已没有消息
		MessageActivty repent = openList(main, 3);
		// An empty type shows the text in `message_null`, toasts the same text and hides the list.
		assertEquals("无数据！", text(repent.getWindow().getDecorView(), R.id.message_null));
		assertEquals("无数据！", standin.awaitToast());
		assertEquals(View.GONE, list(repent).getVisibility());
	}

	@Test
	public void detailShowsTheNoticeAndMarksItRead() {
		MainActivity main = ownerTab();
		MessageActivty activity = openList(main, 0);
		// Row 1 is the first notice, behind the header; tapping it starts the detail screen with
		// that notice.
		list(activity).performItemClick(row(list(activity), 1), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageDetailActivty.class.getName(), intent.getComponent().getClassName());
		MessageDetailActivty detail = Robolectric.buildActivity(MessageDetailActivty.class, intent).setup().get();
		View shown = detail.getWindow().getDecorView();
		assertEquals("账户安全", text(shown, R.id.message_system_type));
		assertEquals("您的账号在新设备登录，如非本人操作请修改密码。", text(shown, R.id.message_system_info));
		assertEquals(shown(1797499400, "yyyy-MM-dd HH:mm:ss  EEEE"), text(shown, R.id.message_system_time));
		// Opening the detail marks notice "13" as read on the server, which sets its status to
		// "4".
		standin.await("the notice marked read", () -> "4".equals(standin.server.find("notices", "13").get("status").getAsString()));

		// 回到消息标签：系统消息的未读数少了一条
		detail.findViewById(R.id.header_back).performClick();
		activity.findViewById(R.id.header_back).performClick();
		assertTrue(detail.isFinishing() && activity.isFinishing());
		// Pausing and resuming the tab makes it fetch the counts again, so the system count drops
		// from 5 to 4.
		app.pause().resume();
		tabRows(main, "4");
	}
}
