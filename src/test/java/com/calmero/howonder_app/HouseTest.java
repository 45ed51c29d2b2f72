/*
 * Robolectric tests for the owner's house list on the personal tab and in 我的房源, together with the
 * static helpers that HouseScreensTest also uses. `personalTab` logs the owner in, switches to the
 * tab, sends the personal broadcast and waits for all 7 rows, and `myHouses` builds on that tab.
 * `row` relayouts the list tall enough that each house has a child view. `open`, `tapForDialog`,
 * `confirm` and `awaitToast` wrap a tap with the checks and looper idling that the next step
 * relies on. The tests compare row texts with the seeded houses and edit server records, such as a
 * deadline, a manager or an emptied list, to drive the list into other states.
 */
package com.calmero.howonder_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmero.howonder_app.activity.MainActivity;
import com.calmero.howonder_app.activity.MyHouseResourceActivity;
import com.calmero.howonder_app.activity.SellMyHouseActivity;
import com.calmero.howonder_app.fragment.PersonalFragment;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 屋主的房源：个人页的房源标签和"我的房源"页，行上的下架、电话、协议。 */
@RunWith(RobolectricTestRunner.class)
public class HouseTest {

	/**
	 * A fresh rule for each test, so every test starts from the seeded houses and no changes carry
	 * over.
	 */
	@Rule
	public Standin standin = new Standin();

	/** The logged-in owner's personal tab showing the house list, as after a login. */
	static MainActivity personalTab(Standin standin) {
		// The owner is logged in before MainActivity is built, so the activity starts in the
		// logged-in state.
		standin.loginOwner();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switches to the personal tab and idles, so its fragment is attached before the broadcast
		// below is sent.
		main.findViewById(R.id.personal_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The personal fragment loads the houses when it receives this broadcast; the method then
		// waits for the full count of 7 rows.
		main.sendBroadcast(new Intent(PersonalFragment.PERSONAL_ACTION));
		awaitRows(standin, main, 7);
		// Clears toasts left over from loading, so later checks of the latest toast see only the
		// toasts caused by the test.
		ShadowToast.reset();
		return main;
	}

	/** 我的房源, opened from the personal tab's menu. */
	static MyHouseResourceActivity myHouses(Standin standin, MainActivity main) {
		main.findViewById(R.id.take_look_order_layout).performClick();
		MyHouseResourceActivity my = open(main, main.findViewById(R.id.my_house_resource),
				MyHouseResourceActivity.class);
		// 我的房源 lists the same 7 houses as the tab.
		awaitRows(standin, my, 7);
		ShadowToast.reset();
		return my;
	}

	/**
	 * Both screens use the list id `house_collection_listview`, so one helper waits on either; it
	 * waits for an exact count, so a list that grows past n never matches.
	 */
	static void awaitRows(Standin standin, Activity a, int n) {
		standin.await(n + " houses", () -> ((ListView) a.findViewById(R.id.house_collection_listview))
				.getAdapter().getCount() == n);
	}

	/** Taps the view, checks the screen it asks for and starts it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from, View view, Class<T> expected) {
		// `getNextStartedActivity` takes the intent that the tap recorded; building the new
		// activity from that same intent passes its extras on. If the tap started nothing, the
		// intent is null and `getComponent` throws.
		view.performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Waits until the latest toast says that. */
	static void awaitToast(Standin standin, String text) {
		// Polls until the latest toast equals the text, then resets, so a stale toast with the
		// same text can't satisfy a later wait.
		standin.await("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** The row of the house at that position, laid out as on screen. */
	static View row(Activity a, int position) {
		ListView list = a.findViewById(R.id.house_collection_listview);
		// Each call measures and lays out the list again at an exact 480x20000, so all 7 rows have
		// child views that are bound to the current data. Children are indexed from the first
		// visible position: for example, position 5 with first position 0 gives child 5.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the view of the row and returns the dialog it shows. */
	static AlertDialog tapForDialog(View row, int id) {
		// The idle lets the dialog show; `getLatestAlertDialog` returns the last dialog shown so
		// far, which can be an older one if this tap shows none.
		row.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static void confirm(AlertDialog dialog) {
		// Presses the positive button and idles, so posted work such as requests and started
		// activities runs before the caller checks anything.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	JsonObject house(String id) {
		return standin.server.find("houses", id);
	}

	@Test
	public void housesAreListedOnThePersonalTabAndInMyHouses() {
		MainActivity main = personalTab(standin);
		// On the tab, row 0 is a house for sale with an agent, row 5 is a rental and row 3 has no
		// agent.
		View sale = row(main, 0);
		assertEquals("港湾花园", text(sale, R.id.house_Name));
		assertEquals("165万", text(sale, R.id.house_price));
		assertEquals("中山区", text(sale, R.id.house_district));
		assertEquals("港湾街", text(sale, R.id.house_street));
		assertEquals("3室2厅1卫", text(sale, R.id.house_structure));
		assertEquals("98.6m²", text(sale, R.id.house_size));
		assertEquals("南北", text(sale, R.id.house_towards));
		assertEquals("16734元/平", text(sale, R.id.house_per_price));
		assertEquals("刘志强", text(sale, R.id.agent_name));
		assertEquals(View.VISIBLE, sale.findViewById(R.id.agent_rl).getVisibility());
		View rent = row(main, 5);
		assertEquals("3200元/月", text(rent, R.id.house_price));
		// Rental rows price by month and hide the sale controls in `host_sell_layout`.
		assertEquals(View.GONE, rent.findViewById(R.id.host_sell_layout).getVisibility());
		assertEquals(View.GONE, row(main, 3).findViewById(R.id.agent_rl).getVisibility());

		MyHouseResourceActivity my = myHouses(standin, main);
		View first = row(my, 0);
		assertEquals("港湾花园", text(first, R.id.house_Name));
		assertEquals("165万", text(first, R.id.house_price));
		assertEquals("刘志强", text(first, R.id.agent_name));
		assertEquals("西安路公寓", text(row(my, 5), R.id.house_Name));
		// The add button in the header starts the sell-my-house screen.
		my.findViewById(R.id.header_add).performClick();
		assertEquals(SellMyHouseActivity.class.getName(),
				shadowOf(my).getNextStartedActivity().getComponent().getClassName());

		// With the server's house list emptied, reloading through `take_look_layout` gets no rows,
		// and the screen answers with the 无数据 toast.
		standin.server.list("houses").asList().clear();
		main.findViewById(R.id.take_look_layout).performClick();
		awaitToast(standin, "无数据！");
	}

	@Test
	public void aReusedRowKeepsItsOwnPicture() throws InterruptedException {
		MyHouseResourceActivity my = myHouses(standin, personalTab(standin));
		ListView list = my.findViewById(R.id.house_collection_listview);
		// 港湾花园的图还没到，这一行就换成了没有图的软件园公寓
		View reused = list.getAdapter().getView(0, null, list);
		// The row is attached to the window so that it behaves like a shown row while its image is
		// still loading.
		my.addContentView(reused, new ViewGroup.LayoutParams(480, 400));
		// Rebinds the same view to position 4, which is a house without a picture, while the first
		// bind's image request is still pending.
		list.getAdapter().getView(4, reused, list);
		// A real one-second sleep lets the background work from the first bind finish, and the
		// idle then runs anything it posted to the main thread. The row must still show the
		// picture of position 4's house, not the late image.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("软件园公寓", text(reused, R.id.house_Name));
		assertEquals(R.drawable.noneimg,
				shadowOf(((ImageView) reused.findViewById(R.id.house_image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void listedHouseIsTakenOffAfter48HoursAndCanBePutBack() {
		MainActivity main = personalTab(standin);
		// Row 0 is house "11"; confirming asks the server to start the 48-hour removal.
		AlertDialog dialog = tapForDialog(row(main, 0), R.id.house_off);
		assertEquals("确认下架该房源吗？", message(dialog));
		confirm(dialog);
		awaitToast(standin, "下架操作中，48小时完成下架！");
		// Status "1" marks the countdown; the row then hides `house_off` and shows the remaining
		// time in `house_off_2`, starting at 47 hours 59 minutes.
		assertEquals("1", house("11").get("status").getAsString());
		standin.await("the countdown", () -> text(row(main, 0), R.id.house_off_2).startsWith("此房源将于47小时59分钟"));
		assertEquals(View.GONE, row(main, 0).findViewById(R.id.house_off).getVisibility());

		// Cancelling through `house_off_3` sets the status back to "2", drops the deadline and
		// restores the take-off button.
		dialog = tapForDialog(row(main, 0), R.id.house_off_3);
		assertEquals("取消下架该房源吗？", message(dialog));
		confirm(dialog);
		awaitToast(standin, "取消下架该房源");
		assertEquals("2", house("11").get("status").getAsString());
		assertFalse(house("11").has("deadline"));
		assertEquals("下架该房源", text(row(main, 0), R.id.house_off));

		// 星海湾花园的 48 小时已过：重新取来时已下架，可以重新上架
		house("12").addProperty("deadline", System.currentTimeMillis() - 1000);
		main.findViewById(R.id.take_look_layout).performClick();
		standin.await("the reload", () -> "重新上架".equals(text(row(main, 1), R.id.house_off)));
		assertEquals("0", house("12").get("status").getAsString());
		dialog = tapForDialog(row(main, 1), R.id.house_off);
		assertEquals("重新上架该房源吗？", message(dialog));
		confirm(dialog);
		awaitToast(standin, "上架成功！");
		// Putting the house back on the list sets its status to "2" again.
		assertEquals("2", house("12").get("status").getAsString());

		// 有屋主急售合约的房源不能下架
		ShadowAlertDialog.reset();
		row(main, 2).findViewById(R.id.house_off).performClick();
		assertEquals("有屋主急售合约无法下架！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// House "13" keeps status "2" because of its urgent-sale contract.
		assertEquals("2", house("13").get("status").getAsString());
	}

	/** Confirms the dialog and returns the number it dialled. */
	static String dialled(Activity a, AlertDialog dialog) {
		// Confirms the dialog, then requires that the next started intent is `ACTION_CALL` and
		// returns its data as a "tel:" string.
		confirm(dialog);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getData().toString();
	}

	@Test
	public void phoneIconAndDialogsCallBrokerAndManagers() {
		MyHouseResourceActivity my = myHouses(standin, personalTab(standin));
		// Each of the three row controls opens a call dialog for a different role: the phone icon
		// calls the broker, `change_agent_text` the area manager and `house_resource_edit` the
		// store manager. The message is the role and name, then the number on a new line, and that
		// number is the one dialled.
		AlertDialog dialog = tapForDialog(row(my, 0), R.id.connent_phone);
		assertEquals("拨打经纪人 刘志强\n13941100037", message(dialog));
		assertEquals("tel:13941100037", dialled(my, dialog));
		dialog = tapForDialog(row(my, 0), R.id.change_agent_text);
		assertEquals("拨打区域经理 孙建华\n15041100259", message(dialog));
		assertEquals("tel:15041100259", dialled(my, dialog));
		dialog = tapForDialog(row(my, 0), R.id.house_resource_edit);
		assertEquals("拨打店长 王海涛\n15941100111", message(dialog));
		assertEquals("tel:15941100111", dialled(my, dialog));
	}

	@Test
	public void managerDialogsTestTheManagersNumber() {
		// 华南广场小区：没有经纪人，有店长；西安路公寓：有经纪人，没有区域经理
		JsonObject manager = new JsonObject();
		// The added manager record on house "14" is set before either list loads, so both screens
		// read it from the server.
		manager.addProperty("name", "周明");
		manager.addProperty("tel", "13641100555");
		house("14").add("teamManager", manager);
		MainActivity main = personalTab(standin);
		MyHouseResourceActivity my = myHouses(standin, main);
		// Reloads the tab after 我的房源 was opened, so that both screens have fetched the edited
		// house before the loop checks each one.
		main.findViewById(R.id.take_look_layout).performClick();
		awaitRows(standin, main, 7);
		for (Activity a : new Activity[] {main, my}) {
			// Row 3's store-manager dialog dials the number just added; row 5 has no area manager,
			// so confirming its dialog only toasts 无联系方式 and starts nothing.
			assertEquals("tel:13641100555", dialled(a, tapForDialog(row(a, 3), R.id.house_resource_edit)));
			confirm(tapForDialog(row(a, 5), R.id.change_agent_text));
			assertEquals("无联系方式", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}
}
