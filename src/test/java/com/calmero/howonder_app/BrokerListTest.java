/*
 * Tests the broker list screen for favourites, shielded and contacted brokers against the data
 * kept by the Standin rule's server. It covers calling a broker, opening a broker page, deleting
 * by long press, by swipe and in edit mode, and reloading after the add screen returns. Each
 * deletion is checked twice: in the rows on screen and in the array the server stores. Row, count
 * and text lookups come from BrokerTest's static helpers.
 */
package com.calmero.howonder_app;

import static com.calmero.howonder_app.BrokerTest.awaitLatePortraits;
import static com.calmero.howonder_app.BrokerTest.defaultPortrait;
import static com.calmero.howonder_app.BrokerTest.frames;
import static com.calmero.howonder_app.BrokerTest.row;
import static com.calmero.howonder_app.BrokerTest.rows;
import static com.calmero.howonder_app.BrokerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calmero.howonder_app.activity.BrokerListActivity;
import com.calmero.howonder_app.activity.BrowserActivity;
import com.calmero.howonder_app.activity.FilterAgentActivity;
import com.calmero.howonder_app.activity.MainActivity;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

/** 收藏的、屏蔽的、联系的经纪人 */
@RunWith(RobolectricTestRunner.class)
public class BrokerListTest {

	@Rule
	public Standin standin = new Standin();

	private BrokerListActivity open(int type) {
		// The "type" extra chooses the list. These tests use 2 for favourites, 4 for shielded and
		// 6 for contacted, as the header texts they assert show.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrokerListActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(BrokerListActivity.class, intent).setup().get();
	}

	private ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.agent_listview);
	}

	private JsonArray kept(String key) {
		// Returns the live array stored under "1" for the given key. Its toString is JSON such as
		// ["1","9","23"], which the tests compare as text, and adding to it changes what the
		// server later returns.
		return standin.server.data.getAsJsonObject(key).getAsJsonArray("1");
	}

	/** 按住一行一秒再抬起 */
	private void longPress(ListView list, int i) {
		View r = row(list, i);
		// Presses at x=100 and the row's vertical middle, in ListView coordinates, because the
		// event goes to the list and not to the row.
		float y = r.getTop() + r.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Moving the looper clock a full second while the finger is down lets the long-press
		// timeout fire before ACTION_UP arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y, 0));
		// Lets the click and dialog work posted by the gesture run.
		frames();
	}

	/** 删除确认框点确认，等删除的回应 */
	private void confirmDelete() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking both the dialog message and the toast makes a wrong dialog or a failed delete
		// request fail right here.
		assertEquals("确认删除吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("操作成功！", standin.awaitToast());
	}

	@Test
	public void favouritesCallOpenAndDeleteByLongPressAndSwipe() {
		standin.loginOwner();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.personal_layout).performClick();
		// The collect entry exists only after the personal tab has loaded, so the test waits for
		// it before clicking.
		standin.await("the personal tab", () -> main.findViewById(R.id.agent_colloct) != null);
		main.findViewById(R.id.agent_colloct).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		// Robolectric records the started intent but does not launch it, so the test builds the
		// next screen from that intent.
		BrokerListActivity brokers = Robolectric.buildActivity(BrokerListActivity.class, opened).setup().get();
		ListView list = list(brokers);
		standin.await("the favourites", () -> rows(list) == 4);
		assertEquals("收藏的经纪人", text(brokers, R.id.header_text));
		// The empty-list text stays hidden while rows exist.
		assertFalse(brokers.findViewById(R.id.agent_tv).isShown());
		assertEquals("刘志强", text(row(list, 0), R.id.agent_name));

		// 打电话
		row(list, 0).findViewById(R.id.choose_agent_button_icon).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打经纪人 刘志强\n13941100037", shadowOf(call).getMessage().toString());
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The ACTION_CALL intent is started by work queued from the dialog click, so frames() runs
		// before it is read.
		frames();
		Intent dial = shadowOf(brokers).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13941100037", dial.getDataString());

		// 经纪人页面
		row(list, 0).findViewById(R.id.recommand_agent_layout_2).performClick();
		Intent page = shadowOf(brokers).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://site.example/broker?id=1", page.getStringExtra("url"));

		// 长按删除：松手不再打开经纪人页面
		longPress(list, 1);
		// A long press must consume its own release: no broker page may start.
		assertNull(shadowOf(brokers).getNextStartedActivity());
		confirmDelete();
		// Deleting row 1 leaves three ids, with the first broker still first.
		assertEquals("[\"1\",\"9\",\"23\"]", kept("favorite_brokers").toString());
		assertEquals(3, rows(list));

		// 向左滑出删除项再点它
		View first = row(list, 0);
		float y = first.getTop() + first.getHeight() / 2;
		// Drags row 0 from 20 px inside the right edge to x=40 at the same height. This leftward
		// swipe reveals the row's delete action.
		BrokerTest.drag(list, list.getWidth() - 20, y, 40, y);
		frames();
		// The swiped row's second child group holds the delete view as its first child.
		View delete = ((ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1)).getChildAt(0);
		assertTrue(delete.isShown());
		delete.performClick();
		confirmDelete();
		assertEquals("[\"9\",\"23\"]", kept("favorite_brokers").toString());
		assertEquals("吴佳琪", text(row(list, 0), R.id.agent_name));

		// 编辑、完成
		brokers.findViewById(R.id.header_submit).performClick();
		assertEquals("完成", text(brokers, R.id.header_submit));
		assertTrue(row(list, 0).findViewById(R.id.agent_choose_checkbox).isShown());
		// In edit mode the call icon stops taking clicks, so a tap cannot place a call.
		assertFalse(row(list, 0).findViewById(R.id.choose_agent_button_icon).isClickable());
		// 编辑中也能删除、添加后重新读取
		longPress(list, 0);
		confirmDelete();
		assertEquals("[\"23\"]", kept("favorite_brokers").toString());
		brokers.findViewById(R.id.add_agent).performClick();
		IntentForResult add = shadowOf(brokers).getNextStartedActivityForResult();
		// Adds id "2" straight into the server store, as the add screen would. Even a cancelled
		// result must trigger a reload, which is why the list then shows 2 rows ("23" and "2").
		kept("favorite_brokers").add("2");
		shadowOf(brokers).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
		standin.await("the reloaded favourites", () -> rows(list) == 2);
		brokers.findViewById(R.id.header_submit).performClick();
		assertEquals("编辑", text(brokers, R.id.header_submit));
		assertFalse(row(list, 0).findViewById(R.id.agent_choose_checkbox).isShown());
	}

	@Test
	public void shieldedAndContactedListsAndAddingAFavourite() {
		standin.loginOwner();
		BrokerListActivity shielded = open(4);
		standin.await("the shielded", () -> rows(list(shielded)) == 2);
		assertEquals("屏蔽的经纪人", text(shielded, R.id.header_text));
		assertFalse(shielded.findViewById(R.id.add_agent).isShown());
		longPress(list(shielded), 0);
		confirmDelete();
		longPress(list(shielded), 0);
		confirmDelete();
		// Two long-press deletions of row 0 empty the shielded store.
		assertEquals(0, kept("shield_brokers").size());
		// A fresh activity reads the now-empty list, shows the empty text and hides the list.
		BrokerListActivity none = open(4);
		standin.await("the empty list", () -> text(none, R.id.agent_tv).equals("无数据！"));
		assertFalse(list(none).isShown());

		BrokerListActivity contacted = open(6);
		standin.await("the contacted", () -> rows(list(contacted)) == 5);
		assertEquals("联系的经纪人", text(contacted, R.id.header_text));
		longPress(list(contacted), 4);
		confirmDelete();
		assertEquals("[\"1\",\"3\",\"8\",\"12\"]", kept("contact_brokers").toString());

		// 添加经纪人：回来后重新读取，不重复
		BrokerListActivity favourites = open(2);
		standin.await("the favourites", () -> rows(list(favourites)) == 4);
		favourites.findViewById(R.id.add_agent).performClick();
		IntentForResult add = shadowOf(favourites).getNextStartedActivityForResult();
		assertEquals(FilterAgentActivity.class.getName(), add.intent.getComponent().getClassName());
		kept("favorite_brokers").add("2");
		shadowOf(favourites).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
		standin.await("the reloaded favourites", () -> rows(list(favourites)) == 5);
		// After one more frame the count is taken again, so a second, late load that appended rows
		// would fail the check.
		frames();
		assertEquals(5, rows(list(favourites)));
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnPortrait() {
		standin.loginOwner();
		// An empty img keeps this broker's row on the default portrait.
		standin.server.find("brokers", "5").addProperty("img", "");// 李明辉没有头像
		BrokerListActivity favourites = open(2);
		ListView list = list(favourites);
		// Waits until row 0's own portrait has replaced the default, so portrait loading is known
		// to work before the row is reused.
		standin.await("the first portrait", () -> rows(list) == 4 && !defaultPortrait(row(list, 0)));
		// 第一行重新绑上刘志强，头像回来之前又复用给李明辉：晚到的头像不设上
		View first = row(list, 0);
		// Rebinding the same view to position 0 starts a new portrait load for it.
		list.getAdapter().getView(0, first, list);
		// Reusing the view for position 1 before that load returns means the late image belongs to
		// another broker and must be dropped.
		list.getAdapter().getView(1, first, list);
		awaitLatePortraits(standin);
		assertEquals("李明辉", text(first, R.id.agent_name));
		assertTrue(defaultPortrait(first));
	}
}
