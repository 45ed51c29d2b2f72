package com.calmero.howonder_app;

import static com.calmero.howonder_app.HouseCollectionTest.list;
import static com.calmero.howonder_app.HouseCollectionTest.rating;
import static com.calmero.howonder_app.HouseCollectionTest.row;
import static com.calmero.howonder_app.HouseCollectionTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calmero.howonder_app.activity.BrowserActivity;
import com.calmero.howonder_app.activity.CommentActivity;
import com.calmero.howonder_app.activity.HouseCollectionActivty;
import com.calmero.howonder_app.activity.HouseCollectionDetailActivty;
import com.calmero.howonder_app.activity.MyHouseResourceActivity;
import com.calmero.howonder_app.activity.TakeLookRecordMainActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 预约的房子和预约详情；一套房子的带看记录和屋主备注。 */
@RunWith(RobolectricTestRunner.class)
public class ReservationVisitTest {

	@Rule
	public Standin standin = new Standin();

	@Before
	public void login() {
		standin.loginOwner();
	}

	HouseCollectionActivty reserved() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseCollectionActivty.class).putExtra("type", 4);
		HouseCollectionActivty a = Robolectric.buildActivity(HouseCollectionActivty.class, intent).setup().get();
		standin.await("the reservations", () -> list(a).getVisibility() == View.VISIBLE);
		shadowOf(list(a)).populateItems();
		return a;
	}

	static int tag(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return shadowOf(((ImageView) row.findViewById(R.id.house_look_state)).getDrawable()).getCreatedFromResId();
	}

	ShadowActivity.IntentForResult openDetail(HouseCollectionActivty a, int position) {
		shadowOf(list(a)).performItemClick(position);
		return shadowOf(a).getNextStartedActivityForResult();
	}

	HouseCollectionDetailActivty detail(Intent intent) {
		HouseCollectionDetailActivty d = Robolectric.buildActivity(HouseCollectionDetailActivty.class, intent).setup().get();
		standin.await("the reservation", () -> d.findViewById(R.id.house_looked_detail_rl).getVisibility() == View.VISIBLE);
		return d;
	}

	@Test
	public void arrangedReservationShowsBrokerAndIsCancelled() {
		HouseCollectionActivty a = reserved();
		assertEquals("预约的房子", text(a, R.id.header_text));
		assertEquals(View.VISIBLE, a.findViewById(R.id.looked_header_ll).getVisibility());
		assertEquals(5, list(a).getCount());
		assertEquals("沙河口区西安路店门口", row(list(a), 0, R.id.house_look_address));
		assertEquals("2026年12月19日星期六 10:00", row(list(a), 0, R.id.house_look_time));
		assertEquals(R.drawable.content_fourtag_nosee, tag(list(a), 2));
		assertEquals(R.drawable.content_fourtag_cancel, tag(list(a), 3));

		ShadowActivity.IntentForResult started = openDetail(a, 0);
		assertEquals(5, started.requestCode);
		HouseCollectionDetailActivty d = detail(started.intent);
		assertEquals("YY20261219301", text(d, R.id.order_number));
		assertEquals("看房顾问已经为您安排看房，请您按照预约时间准时到达", text(d, R.id.house_look_time));
		assertEquals("周文博", text(d, R.id.agent_name));
		JsonObject broker = standin.server.find("brokers", "8");
		int level = broker.get("level").getAsInt();
		assertEquals(level + "星经纪人", text(d, R.id.star_agent_content));
		assertEquals("综合评价：" + broker.get("major").getAsString() + "分", text(d, R.id.district_tip_2));
		assertEquals("累计出售房屋：" + broker.get("solds").getAsString() + "套", text(d, R.id.district_content_2));
		assertEquals("马栏广场小区", text(d, R.id.plateform_tip));
		assertEquals("14658元/平", text(d, R.id.unitprice));
		assertEquals(R.drawable.content_fourtag_succeed,
				shadowOf(((ImageView) d.findViewById(R.id.house_look_state)).getDrawable()).getCreatedFromResId());

		d.findViewById(R.id.tel_image).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认拨打18841100296", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:18841100296", call.getDataString());

		d.findViewById(R.id.shop_image).performClick();
		Intent shop = shadowOf(d).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("http://site.example/broker?id=8&uid=1", shop.getStringExtra("url"));

		d.findViewById(R.id.tijiao).performClick();
		standin.await("the cancel", d::isFinishing);
		assertEquals(5, shadowOf(d).getResultCode());
		assertEquals("3", standin.server.find("reservations", "301").get("status").getAsString());

		// 回到列表：重新加载，这条预约显示为已取消
		shadowOf(a).receiveResult(started.intent, 5, null);
		standin.await("the reload", () -> list(a).getVisibility() == View.VISIBLE);
		assertEquals("马栏广场小区", row(list(a), 2, R.id.plateform_tip));
		assertEquals(R.drawable.content_fourtag_cancel, tag(list(a), 2));
	}

	@Test
	public void missedVisitsCantBeCancelledAndMissingBrokerContactsAreToasted() {
		HouseCollectionActivty a = reserved();
		// 未到达的预约没有取消按钮
		HouseCollectionDetailActivty missed = detail(openDetail(a, 2).intent);
		assertEquals(View.GONE, missed.findViewById(R.id.tijiao).getVisibility());

		JsonObject broker = standin.server.find("brokers", "8");
		broker.addProperty("tel", "");
		broker.addProperty("url", "");
		HouseCollectionDetailActivty d = detail(openDetail(a, 0).intent);
		d.findViewById(R.id.tel_image).performClick();
		assertEquals("号码格式错误", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.shop_image).performClick();
		assertEquals("无效经纪人店铺", ShadowToast.getTextOfLatestToast());

		assertEquals(View.VISIBLE, d.findViewById(R.id.tijiao).getVisibility());

		// 还没派经纪人的预约：照样显示房子，经纪人各栏为空
		standin.server.find("reservations", "302").remove("brokerid");
		HouseCollectionDetailActivty none = detail(openDetail(a, 1).intent);
		assertEquals("五彩城公寓", text(none, R.id.plateform_tip));
		assertEquals("", text(none, R.id.agent_name));
		none.findViewById(R.id.tel_image).performClick();
		assertEquals("号码格式错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void houseViewingRecordsShowAndTakeTheOwnersRemark() {
		// 我的房源里一套房子的“到访记录”
		ActivityController<MyHouseResourceActivity> mine = Robolectric.buildActivity(MyHouseResourceActivity.class).setup();
		ListView houses = (ListView) mine.get().findViewById(R.id.house_collection_listview);
		standin.await("the houses", () -> houses.getAdapter() != null && houses.getCount() > 0);
		houses.getAdapter().getView(0, null, houses).findViewById(R.id.look_record_Layout).performClick();
		Intent intent = shadowOf(mine.get()).getNextStartedActivity();
		mine.destroy();
		assertEquals("11", intent.getStringExtra("houseid"));
		ActivityController<TakeLookRecordMainActivity> panel = Robolectric.buildActivity(TakeLookRecordMainActivity.class, intent).setup();
		standin.await("the records", () -> ((ListView) panel.get().findViewById(R.id.take_look_record_list)).getCount() == 3);
		// 重建（如旋转屏幕）：恢复的带看记录只有一份，还是这套房子的
		panel.recreate();
		TakeLookRecordMainActivity a = panel.get();
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.fragment_content)).getChildCount());
		ListView records = (ListView) a.findViewById(R.id.take_look_record_list);
		standin.await("the records", () -> records.getCount() == 3);
		assertEquals("2026-12-05", row(records, 0, R.id.record_date_content));
		assertEquals("10:30", row(records, 0, R.id.record_time_content));
		assertEquals("刘志强", row(records, 0, R.id.record_agent_content));
		assertEquals("王海涛", row(records, 1, R.id.record_agent_content));

		// 视图重新建立（如从返回栈回来）时重新加载，记录不重复
		FragmentManager fm = a.getFragmentManager();
		Fragment f = fm.findFragmentById(R.id.fragment_content);
		fm.beginTransaction().detach(f).commitNow();
		standin.server.list("house_visits").remove(2);
		fm.beginTransaction().attach(f).commitNow();
		ListView reloaded = (ListView) a.findViewById(R.id.take_look_record_list);
		standin.await("the reloaded records", () -> reloaded.getCount() == 2);

		// 已有备注的带看
		CommentActivity earlier = remark(a, reloaded, 0);
		assertEquals("客户对装修满意，嫌价格稍高。", text(earlier, R.id.take_look_note));
		assertEquals(5, rating(earlier, R.id.total_ratingbar));

		CommentActivity c = remark(a, reloaded, 1);
		assertEquals("带看备注", text(c, R.id.header_text));
		assertEquals(View.VISIBLE, c.findViewById(R.id.date_rl).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.house_rl).getVisibility());
		assertEquals("2026-12-12", text(c, R.id.date_conent));
		assertEquals("15:00", text(c, R.id.time_content));
		assertEquals("王海涛", text(c, R.id.take_look_agent_content));
		((EditText) c.findViewById(R.id.take_look_note)).setText("客户想要车位");
		c.findViewById(R.id.save_submit).performClick();
		standin.await("the remark to be saved", c::isFinishing);
		assertEquals("客户想要车位",
				standin.server.find("house_visits", "202").getAsJsonObject("review").get("remark").getAsString());
	}

	CommentActivity remark(TakeLookRecordMainActivity a, ListView records, int position) {
		shadowOf(records).performItemClick(position);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(9, intent.getIntExtra("type", 0));
		assertEquals("11", intent.getStringExtra("houseid"));
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		standin.await("the viewing", () -> text(c, R.id.take_look_agent_content).length() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}
}
