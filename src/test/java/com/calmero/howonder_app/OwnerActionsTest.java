/*
 * Tests the actions an owner starts from a house row in MyHouseResourceActivity: sale agreements,
 * viewing orders and promotion totals. Before each test the owner logs in and the list is awaited
 * until it holds seven houses. clickRow renders the first row, which is house 11, clicks one of
 * its views and returns the intent that click started. The tests build the target activity from
 * that intent, drive it, and check the server's house record or pass the result back with
 * receiveResult. Two tests recreate the target activity to check that restored state is neither
 * lost nor doubled.
 */
package com.calmero.howonder_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calmero.howonder_app.activity.AgreementActivity;
import com.calmero.howonder_app.activity.BrokerSpreadActionMainActivity;
import com.calmero.howonder_app.activity.MyHouseResourceActivity;
import com.calmero.howonder_app.activity.TakeLookRecordMainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class OwnerActionsTest {

	@Rule
	public Standin standin = new Standin();

	/**
	 * Shared by the setup and clickRow; it receives the agreement results passed back with
	 * receiveResult.
	 */
	MyHouseResourceActivity myHouses;
	ListView houses;

	@Before
	public void openMyHouses() {
		standin.loginOwner();
		myHouses = Robolectric.setupActivity(MyHouseResourceActivity.class);
		houses = (ListView) myHouses.findViewById(R.id.house_collection_listview);
		// The list loads asynchronously, so the test waits for the adapter to hold exactly seven
		// houses before any row is clicked.
		standin.await("my houses", () -> houses.getAdapter() != null && houses.getAdapter().getCount() == 7);
	}

	/** Clicks a view of the first house row (house 11) and returns the intent it started. */
	private Intent clickRow(int id) {
		// getView with a null convertView inflates a fresh row with the adapter's listeners, so
		// the click works without the row being laid out on screen.
		houses.getAdapter().getView(0, null, houses).findViewById(id).performClick();
		// Takes the next started intent off the queue, or gives null when the click started
		// nothing, which the timed-sale test relies on.
		return shadowOf(myHouses).getNextStartedActivity();
	}

	private String method(String houseid) {
		// The house's sale method as the server stores it, as a string, where "0" means no
		// agreement.
		return standin.server.find("houses", houseid).get("method").getAsString();
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void tickedAgreementRecordsTheMethod() {
		// The timed-sale view opens AgreementActivity with the timed-sale title.
		Intent opened = clickRow(R.id.limit_time_Layout);
		assertEquals(AgreementActivity.class.getName(), opened.getComponent().getClassName());
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, opened).setup().get();
		assertEquals("限时出售协议", text(agreement.getWindow().getDecorView(), R.id.agree_title));

		((CheckBox) agreement.findViewById(R.id.agree_checkbox)).setChecked(true);
		agreement.findViewById(R.id.agree_submit_button).performClick();
		standin.await("the agreement", agreement::isFinishing);
		assertEquals("16", method("11"));
		ShadowActivity shadow = shadowOf(agreement);
		assertEquals(1, shadow.getResultCode());
		assertEquals(16, shadow.getResultIntent().getIntExtra("method", 0));
		assertEquals(0, shadow.getResultIntent().getIntExtra("position", -1));

		// 结果回到我的房源：再点急售只提示，不再打开协议
		shadowOf(myHouses).receiveResult(opened, 1, shadow.getResultIntent());
		assertEquals("成功！", standin.awaitToast());
		assertNull(clickRow(R.id.host_sell_layout));
		assertEquals("该房屋已经申请限时出售", standin.awaitToast());
	}

	@Test
	public void untickedOrCancelledAgreementRecordsNothing() {
		// The urgent-sale view passes type 1 to the agreement.
		Intent opened = clickRow(R.id.host_sell_layout);
		assertEquals(1, opened.getIntExtra("type", 0));
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, opened).setup().get();
		// Submitting without ticking is refused with a toast, and the screen stays open.
		agreement.findViewById(R.id.agree_submit_button).performClick();
		assertEquals("请先阅读并同意协议", standin.awaitToast());
		assertFalse(agreement.isFinishing());

		// Back finishes with result code 2; the list answers with the cancel toast, and the house
		// method stays "0".
		agreement.findViewById(R.id.header_back).performClick();
		assertTrue(agreement.isFinishing());
		assertEquals(2, shadowOf(agreement).getResultCode());
		shadowOf(myHouses).receiveResult(opened, 2, shadowOf(agreement).getResultIntent());
		assertEquals("取消！", standin.awaitToast());
		assertEquals("0", method("11"));

		// 已有合约的房屋，后台也不再接受
		standin.server.find("houses", "11").addProperty("method", "4");
		AgreementActivity again = Robolectric.buildActivity(AgreementActivity.class, opened).setup().get();
		((CheckBox) again.findViewById(R.id.agree_checkbox)).setChecked(true);
		again.findViewById(R.id.agree_submit_button).performClick();
		assertEquals("该房屋已经申请急售", standin.awaitToast());
		assertFalse(again.isFinishing());
		assertEquals("4", method("11"));
	}

	@Test
	public void viewingOrdersOfAHouse() {
		Intent opened = clickRow(R.id.look_record_Layout);
		// The orders panel is opened once before recreate, so the restored activity has to keep
		// the house id it was started with.
		ActivityController<TakeLookRecordMainActivity> controller = Robolectric.buildActivity(TakeLookRecordMainActivity.class, opened).setup();
		controller.get().findViewById(R.id.take_look_order_layout).performClick();
		// 重建（如旋转屏幕）后恢复的带看订单仍是这套房子的
		controller.recreate();
		Activity panel = controller.get();
		panel.findViewById(R.id.take_look_order_layout).performClick();
		// After recreate, opening the panel again must load three orders for house 11; the list
		// view may not exist until the panel is shown.
		standin.await("the orders", () -> panel.findViewById(R.id.take_look_order_listView) != null
				&& ((ListView) panel.findViewById(R.id.take_look_order_listView)).getCount() == 3);
		ListView orders = (ListView) panel.findViewById(R.id.take_look_order_listView);
		// The date, time and broker name expected for each order, in list order.
		String[][] rows = { { "2026-12-19", "10:00", "刘志强" }, { "2026-12-20", "15:30", "张丽娜" },
				{ "2026-12-21", "19:00", "王海涛" } };
		for (int i = 0; i < 3; i++) {
			View row = orders.getAdapter().getView(i, null, orders);
			assertEquals(rows[i][0], text(row, R.id.order_date_content));
			assertEquals(rows[i][1], text(row, R.id.order_time_content));
			assertEquals(rows[i][2], text(row, R.id.order_agentName_content));
		}
	}

	private String totals(ListView list) {
		// Joins the first row's three platform counts with "/", so "55/27/10" means 55, 27 and 10
		// actions in the three columns.
		View row = list.getAdapter().getView(0, null, list);
		return text(row, R.id.port_58_content) + "/" + text(row, R.id.port_anjuke_content) + "/"
				+ text(row, R.id.port_else_content);
	}

	@Test
	public void promotionTotalsAndRowsNarrowedByChoices() {
		Intent opened = clickRow(R.id.agent_popularize_layout);
		ActivityController<BrokerSpreadActionMainActivity> controller = Robolectric
				.buildActivity(BrokerSpreadActionMainActivity.class, opened).setup();
		// Waits for the single totals row before recreate, so restoring happens with data already
		// loaded.
		standin.await("the totals", () -> ((ListView) controller.get().findViewById(R.id.spread_listView)).getCount() == 1);
		// 重建（如旋转屏幕）：恢复的全部行动只有一份
		controller.recreate();
		Activity spread = controller.get();
		// After recreate the content holds exactly one child, so the restored actions view was not
		// added a second time.
		assertEquals(1, ((ViewGroup) spread.findViewById(R.id.spread_content)).getChildCount());
		ListView all = (ListView) spread.findViewById(R.id.spread_listView);
		standin.await("the totals", () -> all.getCount() == 1);
		assertEquals("55/27/10", totals(all));

		// 最近一周
		((Spinner) spread.findViewById(R.id.select_date_spinner)).setSelection(1);
		standin.await("a week's totals", () -> totals(all).equals("45/23/7"));
		// 最近一周里其他经纪人（不是房源的专属经纪人）做的
		((Spinner) spread.findViewById(R.id.select_agent_spinner)).setSelection(2);
		standin.await("other brokers' totals", () -> totals(all).equals("5/6/0"));

		// The detail tab hides the totals list and shows 14 single actions under the same filters,
		// with the newest first.
		spread.findViewById(R.id.spread_deatil_layout).performClick();
		standin.await("the actions", () -> spread.findViewById(R.id.spread_detail_listView) != null
				&& ((ListView) spread.findViewById(R.id.spread_detail_listView)).getCount() == 14);
		assertFalse(all.isShown());
		ListView detail = (ListView) spread.findViewById(R.id.spread_detail_listView);
		View newest = detail.getAdapter().getView(0, null, detail);
		assertEquals("58同城", text(newest, R.id.plateform_content));
		assertEquals("12", text(newest, R.id.action_content));
		assertEquals("刘志强", text(newest, R.id.detail_operate_name));
	}
}
