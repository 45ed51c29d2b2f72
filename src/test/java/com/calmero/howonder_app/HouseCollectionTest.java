/*
 * Tests HouseCollectionActivty, whose int "type" extra picks the list: 1 favourites, 2 shielded, 3
 * visited and 8 awaiting review. Category tabs reload the rows. Tapping a row opens
 * BrowserActivity or CommentActivity, a confirmed long press deletes the entry on the server, and
 * a header button toggles a filter panel. Rows are read only after awaitRows has waited for the
 * list to show and has laid them out. Server state is checked through standin.server, and settle
 * gives late replies time to land.
 */
package com.calmero.howonder_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calmero.howonder_app.activity.BrowserActivity;
import com.calmero.howonder_app.activity.CommentActivity;
import com.calmero.howonder_app.activity.HouseCollectionActivty;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** 收藏、屏蔽、看过和待评价的房子（个人页打开的 HouseCollectionActivty）。 */
@RunWith(RobolectricTestRunner.class)
public class HouseCollectionTest {

	@Rule
	public Standin standin = new Standin();

	@Before
	public void login() {
		standin.loginOwner();
	}

	/** Opens the list as the personal tab does and waits for its rows. */
	HouseCollectionActivty open(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseCollectionActivty.class);
		HouseCollectionActivty a = Robolectric.buildActivity(HouseCollectionActivty.class, intent.putExtra("type", type))
				.setup().get();
		awaitRows(a);
		return a;
	}

	void awaitRows(HouseCollectionActivty a) {
		standin.await("the list", () -> list(a).getVisibility() == View.VISIBLE);
		// Lays the rows out in the Robolectric ListView, so getCount and performItemClick see
		// them.
		shadowOf(list(a)).populateItems();
	}

	/** Idles the main looper a moment longer, so that replies still on their way arrive. */
	void settle() {
		// Polls against the wall clock for 300 ms while await keeps the main looper running.
		long end = System.currentTimeMillis() + 300;
		standin.await("a moment", () -> System.currentTimeMillis() > end);
	}

	static ListView list(HouseCollectionActivty a) {
		return (ListView) a.findViewById(R.id.house_collection_listview);
	}

	/** A text of the row the list shows at that position. */
	static String row(ListView list, int position, int id) {
		// Inflates a fresh row with no view to reuse, so its texts are those of that position
		// alone.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	boolean favourite(String key, String houseid) {
		// Matches the quoted id in the array's JSON text, so "51" would not match "511".
		return standin.server.data.getAsJsonObject(key).getAsJsonArray("1").toString().contains("\"" + houseid + "\"");
	}

	void longPressAndConfirm(HouseCollectionActivty a, int position) {
		ListView list = list(a);
		// Calls the listener directly with a null view; the position doubles as the id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The screen closes once the deletion has been confirmed on the server.
		standin.await("the screen to close", a::isFinishing);
	}

	@Test
	public void favouriteHousesByCategoryOpenAndDelete() {
		HouseCollectionActivty a = open(1);
		assertEquals("收藏的房子", text(a, R.id.header_text));
		assertEquals(2, list(a).getCount());
		assertEquals("天津街小区", row(list(a), 0, R.id.plateform_tip));
		assertEquals("102万", row(list(a), 0, R.id.action_tip));
		assertEquals("68.4m²", row(list(a), 0, R.id.action_tip_2));
		// 收藏的房子没有看房时间：时间行不占位置
		assertEquals(View.GONE, list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.house_time_rl).getVisibility());

		// 连点新房和租赁：只列出后点的租赁
		a.findViewById(R.id.xinfang_item_rl).performClick();
		// Two quick tab clicks: only the rental rows may show, even if the new-house reply arrives
		// last. settle allows for that late reply.
		a.findViewById(R.id.zulin_item_rl).performClick();
		awaitRows(a);
		settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.zulin_item_line).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ershoufang_item_line).getVisibility());
		assertEquals(2, list(a).getCount());
		assertEquals("日新街公寓", row(list(a), 0, R.id.plateform_tip));
		assertEquals("友谊街公寓", row(list(a), 1, R.id.plateform_tip));

		shadowOf(list(a)).performItemClick(1);
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://house-site.example/zulin/511", browser.getStringExtra("url"));
		assertEquals("租赁详情", browser.getStringExtra("title"));
		// Opened from the favourites list, the browser is told the house is already a favourite
		// with "1".
		assertEquals("1", browser.getStringExtra("favorite"));

		longPressAndConfirm(a, 1);
		assertFalse(favourite("favorite_houses", "511"));
		// Only the long-pressed house is removed; the other favourite stays.
		assertTrue(favourite("favorite_houses", "509"));
	}

	@Test
	public void recycledRowKeepsItsOwnPicture() throws Exception {
		// 第一套房子的图片来得慢，最后也没下载成功
		CountDownLatch slow = new CountDownLatch(1);
		// A local image server on a free port. Its handler holds the request until the latch
		// opens, then answers 404.
		HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/slow.png", ex -> {
			try {
				slow.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		// A cached pool keeps the blocked handler from stopping the second house's image request.
		images.setExecutor(Executors.newCachedThreadPool());
		images.start();
		// House 501 is the first favourite row, so row 0 asks for the slow image.
		standin.server.find("site_houses", "501").addProperty("img",
				"http://127.0.0.1:" + images.getAddress().getPort() + "/slow.png");
		HouseCollectionActivty a = open(1);
		// 第一行的视图还在等图片时，滚动后拿去显示第二行
		View row = list(a).getAdapter().getView(0, null, list(a));
		ImageView image = (ImageView) row.findViewById(R.id.spread_image);
		Bitmap placeholder = bitmap(image);
		// The row view is reused for position 1 while its first image request is still open, as
		// list recycling does.
		list(a).getAdapter().getView(1, row, list(a));
		slow.countDown();
		settle();
		// 行回到窗口上，投递给它的图片才显示：应是第二套房子的
		a.addContentView(row, new ViewGroup.LayoutParams(300, 100));
		// The delivered image must replace the placeholder bitmap, compared by identity, and must
		// not be the failed first image.
		standin.await("the second house's picture", () -> bitmap(image) != null && bitmap(image) != placeholder);
		images.stop(0);
	}

	static Bitmap bitmap(ImageView image) {
		// Assumes the drawable is a BitmapDrawable; any other drawable makes the cast throw.
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void shieldedHousesOpenAndDelete() {
		HouseCollectionActivty a = open(2);
		assertEquals("屏蔽的房子", text(a, R.id.header_text));
		a.findViewById(R.id.xinfang_item_rl).performClick();
		awaitRows(a);
		assertEquals(1, list(a).getCount());
		assertEquals("五彩城公寓", row(list(a), 0, R.id.plateform_tip));

		shadowOf(list(a)).performItemClick(0);
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals("新房详情", browser.getStringExtra("title"));
		// Opened from the shielded list, the browser is told the house is already shielded with
		// "1".
		assertEquals("1", browser.getStringExtra("shield_house_state"));

		longPressAndConfirm(a, 0);
		assertFalse(favourite("shield_houses", "507"));
	}

	@Test
	public void filterPanelOpensEveryGroupAndCloses() {
		HouseCollectionActivty a = open(1);
		ExpandableListView filter = (ExpandableListView) a.findViewById(R.id.house_collection_filter);
		View listArea = a.findViewById(R.id.house_collection_ll);
		// The header button swaps the filter panel in and the list out, with every group expanded.
		a.findViewById(R.id.header_submit).performClick();
		assertEquals(View.VISIBLE, filter.getVisibility());
		assertEquals(View.GONE, listArea.getVisibility());
		assertTrue(filter.getExpandableListAdapter().getGroupCount() > 0);
		for (int i = 0; i < filter.getExpandableListAdapter().getGroupCount(); i++) {
			assertTrue(filter.isGroupExpanded(i));
		}
		a.findViewById(R.id.header_submit).performClick();
		assertEquals(View.GONE, filter.getVisibility());
		assertEquals(View.VISIBLE, listArea.getVisibility());

		// 返回键先关掉筛选，再关掉页面
		a.findViewById(R.id.header_submit).performClick();
		a.findViewById(R.id.header_back).performClick();
		assertEquals(View.VISIBLE, listArea.getVisibility());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.header_back).performClick();
		// The first back press only closed the filter panel; the second finishes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void visitedHouseIsReviewedAndLeavesTheWaitingList() {
		HouseCollectionActivty waiting = open(8);
		assertEquals("待评价", text(waiting, R.id.header_text));
		assertEquals(2, list(waiting).getCount());
		assertEquals("泉水新村", row(list(waiting), 0, R.id.plateform_tip));
		// Rows awaiting review show the viewing time row, unlike favourites.
		assertEquals("2026年12月13日星期日 15:00", row(list(waiting), 0, R.id.house_look_time));
		assertEquals(View.VISIBLE, list(waiting).getAdapter().getView(0, null, list(waiting))
				.findViewById(R.id.house_time_rl).getVisibility());

		HouseCollectionActivty visited = open(3);
		assertEquals(5, list(visited).getCount());
		// 已评价过的看房：显示经纪人和原来的评价
		CommentActivity earlier = comment(visited, 0);
		assertEquals("刘志强", text(earlier, R.id.agent_name));
		assertEquals("天津街小区", text(earlier, R.id.plateform_tip));
		assertEquals(5, rating(earlier, R.id.total_ratingbar));
		assertEquals(4, rating(earlier, R.id.service_attitude_ratingbar));
		assertEquals("刘经纪人讲解很细，对小区情况很熟。", text(earlier, R.id.agent_story));

		shadowOf(list(visited)).performItemClick(3);
		ShadowActivity.IntentForResult started = shadowOf(visited).getNextStartedActivityForResult();
		// Row 3 has no review yet and opens CommentActivity for result 5.
		assertEquals(5, started.requestCode);
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, started.intent).setup().get();
		standin.await("the visit", () -> text(c, R.id.agent_name).length() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("看过的房子", text(c, R.id.header_text));
		assertEquals("泉水新村", text(c, R.id.plateform_tip));
		((RatingBar) c.findViewById(R.id.total_ratingbar)).setRating(4);
		((RatingBar) c.findViewById(R.id.service_attitude_ratingbar)).setRating(5);
		((RatingBar) c.findViewById(R.id.professional_degree_ratingbar)).setRating(3);
		((EditText) c.findViewById(R.id.agent_story)).setText("讲解耐心");
		((EditText) c.findViewById(R.id.take_look_note)).setText("小区停车难");
		c.findViewById(R.id.save_submit).performClick();
		standin.await("the review to be saved", c::isFinishing);
		assertEquals(5, shadowOf(c).getResultCode());

		// The ratings are stored as impression, service and profession, and the two texts as
		// comment and remark.
		JsonObject review = standin.server.find("visits", "104").getAsJsonObject("review");
		assertEquals("4", review.get("impression").getAsString());
		assertEquals("5", review.get("service").getAsString());
		assertEquals("3", review.get("profession").getAsString());
		assertEquals("讲解耐心", review.get("comment").getAsString());
		assertEquals("小区停车难", review.get("remark").getAsString());

		// 回到看过的房子：列表重新加载
		shadowOf(visited).receiveResult(started.intent, 5, null);
		assertEquals("请稍等！", text(visited, R.id.house_collection_tv));
		awaitRows(visited);
		assertEquals(5, list(visited).getCount());

		HouseCollectionActivty again = open(8);
		// The reviewed visit has left the waiting list, so one row remains.
		assertEquals(1, list(again).getCount());
		assertEquals("日新街公寓", row(list(again), 0, R.id.plateform_tip));
	}

	CommentActivity comment(HouseCollectionActivty list, int position) {
		shadowOf(list(list)).performItemClick(position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		standin.await("the visit", () -> text(c, R.id.agent_name).length() > 0);
		// Runs what is still posted after the agent name has appeared, so the rest of the visit is
		// filled in.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	static int rating(android.app.Activity a, int id) {
		// The cast drops any fraction, so half stars would read as the whole number below.
		return (int) ((RatingBar) a.findViewById(id)).getRating();
	}
}
