/*
 * Tests the find-broker screens against the Standin server. It covers paging and the district and
 * order filters on FilterAgentActivity, keeping a broker as a favourite and the success screen
 * that follows, search by name, phone or service area, portraits on recycled rows, and the rating
 * pop dialogs. It also provides the static ListView and touch helpers that BrokerListTest imports.
 * pick stores the popup it opened in a field, so a test can check after the click that the popup
 * closed.
 */
package com.calmero.howonder_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmero.howonder_app.activity.BrokerListActivity;
import com.calmero.howonder_app.activity.BrowserActivity;
import com.calmero.howonder_app.activity.FilterAgentActivity;
import com.calmero.howonder_app.activity.LoginActivity;
import com.calmero.howonder_app.activity.MainActivity;
import com.calmero.howonder_app.activity.SearchAgentActivity;
import com.calmero.howonder_app.activity.SearchAgentPopActivity;
import com.calmero.howonder_app.activity.SuccessSubmitBrokerActivity;
import com.calmero.howonder_app.net.ApiClient2;
import com.google.gson.JsonPrimitive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** 找经纪人：筛选、收藏、搜索 */
@RunWith(RobolectricTestRunner.class)
public class BrokerTest {

	@Rule
	public Standin standin = new Standin();

	static int rows(ListView list) {
		// Counts data rows only. The adapter of a ListView with headers or footers includes them,
		// so 12 adapter entries with one header and one footer give 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 让界面排版、处理排队的消息 */
	static void frames() {
		// Advances the main looper 100 ms, running layout and every task due in that span, delayed
		// posts included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** 滚到第 i 条数据，返回屏幕上它的那一行 */
	static View row(ListView list, int i) {
		// setSelection takes an adapter position, so the header count is added. The child index is
		// that position minus the first visible position: with one header, i=2 and first visible
		// position 1, this selects 3 and returns child 2.
		list.setSelection(list.getHeaderViewsCount() + i);
		frames();
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity screen, int id) {
		// Searches from the decor view, so ids outside the content view are found too.
		return text(screen.getWindow().getDecorView(), id);
	}

	/** 手指从 (x0,y0) 拖到 (x1,y1) 再抬起 */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Sends six evenly spaced moves 20 ms apart, then UP at 140 ms. For x0=340 and x1=40, x
		// runs 290, 240 … 40.
		for (int i = 1; i <= 6; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 6,
					y0 + (y1 - y0) * i / 6, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** 滚到底再向上拉，加载下一页 */
	static void pullUp(ListView list) {
		// getCount includes headers and footers, so count minus 2 brings the list's end on screen.
		// The drag then pulls 280 px upward from 20 px above the bottom, which asks the list for
		// the next page.
		list.setSelection(list.getCount() - 2);
		frames();
		drag(list, list.getWidth() / 2, list.getHeight() - 20, list.getWidth() / 2, list.getHeight() - 300);
	}

	/** 这一行显示的是默认头像 */
	static boolean defaultPortrait(View row) {
		ImageView portrait = (ImageView) row.findViewById(R.id.agent_portrait);
		// Compares the resource id the drawable was created from, so any bitmap set from a
		// download reads as not default.
		return shadowOf(portrait.getDrawable()).getCreatedFromResId() == R.drawable.all_propait;
	}

	/** 等半秒，让已经开始的头像加载都回来 */
	static void awaitLatePortraits(Standin standin) {
		// Uses a wall-clock deadline, so the wait lasts half a second however the looper clock
		// moves.
		long until = System.currentTimeMillis() + 500;
		standin.await("late portraits", () -> System.currentTimeMillis() > until);
	}

	/**
	 * The popup last opened by pick; tests read it after the click to see whether it is still
	 * showing.
	 */
	private PopupWindow popup;

	/** 点筛选栏的一栏，在弹出的列表里点第 row 项 */
	private void pick(FilterAgentActivity filter, int column, int row) {
		filter.findViewById(column).performClick();
		// The application's latest popup window is the one the column click just opened.
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = (ListView) popup.getContentView().findViewById(R.id.lv1);
		// The choices may arrive later; row is 0-based, so the list needs more than row entries.
		standin.await("the choices", () -> rows(choices) > row);
		// The choices list is clicked with row as both position and id, so it is treated as having
		// no header before row 0.
		choices.performItemClick(row(choices, row), row, row);
	}

	private static int icon(FilterAgentActivity filter, int id) {
		// Returns the resource id behind the column's icon, so icon changes can be compared with
		// drawable ids.
		return shadowOf(((ImageView) filter.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void awaitFirst(ListView list, int count, String name) {
		standin.await(count + " brokers", () -> rows(list) == count);
		assertEquals(name, text(row(list, 0), R.id.agent_name));
	}

	@Test
	public void browsingPagesAndFiltersByDistrict() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.content_findagent).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		FilterAgentActivity filter = Robolectric.buildActivity(FilterAgentActivity.class, opened).setup().get();
		ListView list = (ListView) filter.findViewById(R.id.recommand_agent_listView_normal);
		// The first page holds 10 brokers.
		awaitFirst(list, 10, "刘志强");
		View second = row(list, 1);
		assertEquals("中山区天津街店", text(second, R.id.agent_team));
		assertEquals("4.6", text(second, R.id.zonghe_content));
		assertEquals("31", text(second, R.id.already_sell_content));

		pullUp(list);
		// Pulling up appends the second page, so the list holds 20.
		standin.await("the second page", () -> rows(list) == 20);

		// 换区域后从第一页重新开始：沙河口区的 11 位经纪人，第一页 10 位
		pick(filter, R.id.ll_quyu, 3);
		assertEquals("沙河口区", text(filter, R.id.quyu));
		// A new district restarts paging: only the first 10 rows show until the next pull.
		awaitFirst(list, 10, "李明辉");
		pullUp(list);
		standin.await("the rest of 沙河口区", () -> rows(list) == 11);
	}

	@Test
	public void scoreAndOtherColumnsShareOneOrder() {
		FilterAgentActivity filter = Robolectric.setupActivity(FilterAgentActivity.class);
		ListView list = (ListView) filter.findViewById(R.id.recommand_agent_listView_normal);
		awaitFirst(list, 10, "刘志强");

		filter.findViewById(R.id.ll_jiage).performClick();
		// Opening the column's popup swaps its icon, and dismissing the popup restores the other
		// icon.
		assertEquals(R.drawable.icon_43343434, icon(filter, R.id.icon2));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		assertEquals(R.drawable.icon_435, icon(filter, R.id.icon2));

		pick(filter, R.id.ll_jiage, 1);// 颜值
		// Picking a choice closes the popup.
		assertFalse(popup.isShowing());
		assertEquals("颜值", text(filter, R.id.jiage));
		awaitFirst(list, 10, "吴佳琪");

		pick(filter, R.id.ll_huxing, 3);// 从业经验
		assertEquals("从业经验", text(filter, R.id.huxing));
		// Choosing an order in another column puts this column's label back to its default,
		// because both columns set one shared order.
		assertEquals("评分", text(filter, R.id.jiage));
		awaitFirst(list, 10, "孙建华");

		pick(filter, R.id.ll_quyu, 5);// 旅顺口区
		awaitFirst(list, 2, "梁志远");
		// Choice 0 clears the district, while the order chosen earlier stays in force.
		pick(filter, R.id.ll_quyu, 0);// 不限
		assertEquals("区域", text(filter, R.id.quyu));
		awaitFirst(list, 10, "孙建华");

		pick(filter, R.id.ll_jiage, 0);// 不限
		assertEquals("评分", text(filter, R.id.jiage));
		awaitFirst(list, 10, "刘志强");
	}

	@Test
	public void keepingABrokerSavesItAsFavourite() {
		FilterAgentActivity filter = Robolectric.setupActivity(FilterAgentActivity.class);
		ListView list = (ListView) filter.findViewById(R.id.recommand_agent_listView_normal);
		awaitFirst(list, 10, "刘志强");
		// 直接点一行（不点选择）：对话框是这一行的经纪人
		int at = list.getHeaderViewsCount() + 2;
		list.performItemClick(row(list, 2), at, list.getAdapter().getItemId(at));
		Dialog tapped = ShadowDialog.getLatestDialog();
		assertEquals("王海涛", text(tapped.getWindow().getDecorView(), R.id.dialog_agent_name));
		tapped.findViewById(R.id.dialog_negative_button).performClick();

		row(list, 1).findViewById(R.id.choose_agent_button_icon).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("张丽娜", text(dialog.getWindow().getDecorView(), R.id.dialog_agent_name));
		assertEquals("6星经纪人", text(dialog.getWindow().getDecorView(), R.id.dialog_text_star));

		// 未登录：去登录
		View confirm = dialog.findViewById(R.id.dialog_positive_button);
		confirm.performClick();
		// Logged out, confirming starts LoginActivity while the dialog stays open, so the same
		// button can be pressed again after login.
		assertEquals(LoginActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());

		standin.loginOwner();
		confirm.performClick();
		assertEquals("收藏经纪人成功！", standin.awaitToast());
		// On success the dialog closes, the server stores id "2" among the favourites, and the row
		// shows the kept text in place of the choose icon.
		assertFalse(dialog.isShowing());
		assertTrue(standin.server.data.getAsJsonObject("favorite_brokers").getAsJsonArray("1")
				.contains(new JsonPrimitive("2")));
		assertTrue(row(list, 1).findViewById(R.id.choose_agent_text).isShown());
		assertFalse(row(list, 1).findViewById(R.id.choose_agent_button_icon).isShown());

		// A successful keep also starts SuccessSubmitBrokerActivity, built here from the intent it
		// started.
		Intent opened = shadowOf(filter).getNextStartedActivity();
		SuccessSubmitBrokerActivity success = Robolectric.buildActivity(SuccessSubmitBrokerActivity.class, opened)
				.setup().get();
		assertTrue(text(success, R.id.success_tip).contains("张丽娜\n电话：15841100074"));
		success.findViewById(R.id.success_observe_clickable).performClick();
		Intent browser = shadowOf(success).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://house-site.example/ershou", browser.getStringExtra("url"));

		TextView link = (TextView) success.findViewById(R.id.success_observe_clickable_2);
		Spanned shown = (Spanned) link.getText();
		// The first colour span marks the tappable part of the text.
		ForegroundColorSpan first = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
		assertEquals("个人中心", shown.subSequence(shown.getSpanStart(first), shown.getSpanEnd(first)).toString());
		link.performClick();
		Intent brokers = shadowOf(success).getNextStartedActivity();
		assertEquals(BrokerListActivity.class.getName(), brokers.getComponent().getClassName());
		// Type 2 opens the favourites list.
		assertEquals(2, brokers.getIntExtra("type", 0));
	}

	@Test
	public void searchingByNameOrPhoneAndByServiceArea() {
		standin.loginOwner();
		FilterAgentActivity filter = Robolectric.setupActivity(FilterAgentActivity.class);
		filter.findViewById(R.id.search_agent_editText).performClick();
		Intent opened = shadowOf(filter).getNextStartedActivity();
		SearchAgentActivity search = Robolectric.buildActivity(SearchAgentActivity.class, opened).setup().get();
		EditText box = (EditText) search.findViewById(R.id.search_agent_editText);
		ListView list = (ListView) search.findViewById(R.id.recommand_agent_listView_normal);

		// 电话含 1394110 的三位里，唐美玲被本用户屏蔽；先打的 "139" 的回应不再混进来
		box.setText("139");
		box.setText("1394110");
		awaitFirst(list, 2, "刘志强");
		ViewGroup content = (ViewGroup) search.findViewById(android.R.id.content);
		// Waits until both views added to the content frame are GONE before counting again, so the
		// reply to the earlier query has had its chance to arrive.
		standin.await("both answers", () -> content.getChildCount() == 3
				&& content.getChildAt(1).getVisibility() == View.GONE && content.getChildAt(2).getVisibility() == View.GONE);
		assertEquals(2, rows(list));
		box.setText("王海");
		awaitFirst(list, 1, "王海涛");
		box.setText("赵六");
		// A name with no match shows the empty toast and clears the rows.
		assertEquals("无数据！", standin.awaitToast());
		assertEquals(0, rows(list));

		search.findViewById(R.id.search_agent_type).performClick();
		// Item 1 of the type dialog switches the box to service-area search.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("输入服务区域", box.getHint().toString());
		ListView areas = (ListView) search.findViewById(R.id.match_listview);
		// Every district is offered before anything is typed; typing "沙河" narrows the list to one
		// match.
		standin.await("all districts", () -> areas.getAdapter() != null && areas.getAdapter().getCount() == 10);
		box.setText("沙河");
		standin.await("the match", () -> areas.getAdapter().getCount() == 1);
		// The match list is clicked at position 0 and id 0.
		areas.performItemClick(row(areas, 0), 0, 0);
		assertEquals("沙河口区", box.getText().toString());
		awaitFirst(list, 10, "李明辉");
		pullUp(list);
		standin.await("the rest of 沙河口区", () -> rows(list) == 11);
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnPortrait() {
		standin.server.find("brokers", "2").addProperty("img", "");// 张丽娜没有头像
		FilterAgentActivity filter = Robolectric.setupActivity(FilterAgentActivity.class);
		ListView list = (ListView) filter.findViewById(R.id.recommand_agent_listView_normal);
		standin.await("the first portrait", () -> rows(list) == 10 && !defaultPortrait(row(list, 0)));
		// 把第一行复用给别的经纪人：先不留旧头像，之前开始的加载晚到时也不设上
		View first = row(list, 0);
		int h = list.getHeaderViewsCount();
		// Rebinding to another broker must clear the old portrait at once, before any new load
		// finishes.
		list.getAdapter().getView(h + 2, first, list);
		assertTrue(defaultPortrait(first));
		// The view now shows the broker without an image, so loads started for earlier bindings
		// must not set their images when they arrive.
		list.getAdapter().getView(h + 1, first, list);
		awaitLatePortraits(standin);
		assertEquals("张丽娜", text(first, R.id.agent_name));
		assertTrue(defaultPortrait(first));
	}

	private static int progress(Dialog dialog) {
		// Reads the ring view's private "progress" field by reflection.
		return ReflectionHelpers.getField(dialog.findViewById(R.id.roundProgressBar_portrait), "progress");
	}

	@Test
	public void ratingPopAnimatesEachDialogAndSaysWhenSubmitFails() {
		SearchAgentPopActivity pop = Robolectric.setupActivity(SearchAgentPopActivity.class);
		View field = pop.findViewById(R.id.search_agent_pop_editText);
		field.performClick();
		Dialog first = ShadowDialog.getLatestDialog();
		field.performClick();// 很快又点了一次
		Dialog second = ShadowDialog.getLatestDialog();
		// A second tap right after the first opens another dialog. The wait passes only when both
		// rings reach 330, so each dialog runs its own animation.
		standin.await("both rings", () -> progress(first) == 330 && progress(second) == 330);

		// Points the static client at a local address with nothing expected to answer, so
		// submitting fails to connect and the failure toast shows.
		ApiClient2.baseUrl = "http://127.0.0.1:1/";
		second.findViewById(R.id.dialog_positive_button).performClick();
		assertEquals("网络连接失败", standin.awaitToast());
	}
}
