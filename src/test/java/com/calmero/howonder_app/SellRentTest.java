package com.calmero.howonder_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calmero.howonder_app.activity.AgreementActivity;
import com.calmero.howonder_app.activity.MainActivity;
import com.calmero.howonder_app.activity.RentMyHouseActivity;
import com.calmero.howonder_app.activity.SearchAddressActivity;
import com.calmero.howonder_app.activity.SellMyHouse2Activity;
import com.calmero.howonder_app.activity.SellMyHouseActivity;
import com.calmero.howonder_app.activity.Stack;
import com.calmero.howonder_app.activity.SuccessSubmitHouseResourcesActivity;
import com.calmero.howonder_app.activity.SuccessSubmitRentActivity;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** 我要卖房、我要出租：表单、小区搜索、自主卖房和出租的提交与成功页。 */
@RunWith(RobolectricTestRunner.class)
public class SellRentTest {

	@Rule
	public Standin standin = new Standin();

	private final AppConfig config = AppConfig.getAppConfig(RuntimeEnvironment.getApplication());

	/** Builds the screen the activity has just started, checking that it is that one. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	<T extends Activity> T awaitFollow(Activity from, Class<T> cls) {
		standin.await(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, cls);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for the districts and picks one in the form's spinner. */
	void pickDistrict(Activity form, int position) {
		Spinner province = (Spinner) form.findViewById(R.id.province);
		standin.await("the districts", () -> province.getCount() == 10);
		province.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the address field, types in the search screen; returns that screen. */
	static SearchAddressActivity searchAddress(Activity form, String text) {
		form.findViewById(R.id.sell_detail_information_input2).performClick();
		SearchAddressActivity search = follow(form, SearchAddressActivity.class);
		type(search, R.id.search_agent_editText, text);
		return search;
	}

	/** Presses Done in the search screen and hands its result to the form. */
	static void done(Activity form, SearchAddressActivity search) {
		((EditText) search.findViewById(R.id.search_agent_editText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(search.isFinishing());
		shadowOf(form).receiveResult(search.getIntent(), shadowOf(search).getResultCode(),
				shadowOf(search).getResultIntent());
	}

	/** Asks the stand-in for an SMS code for the number and types it in. */
	void smsCode(Activity form, String mobile) {
		type(form, R.id.sell_phone_input, mobile);
		form.findViewById(R.id.check_num).performClick();
		standin.await("the SMS code", () -> standin.server.secodes.containsKey(mobile));
		type(form, R.id.sell_checkcode_input, standin.server.secodes.get(mobile));
	}

	JsonObject lastHouse() {
		JsonArray houses = standin.server.data.getAsJsonArray("houses");
		return houses.get(houses.size() - 1).getAsJsonObject();
	}

	/** The personal tab (opened by the success link) lists the house named project. */
	void personalTabShows(MainActivity main, String project) {
		standin.await("the personal tab's houses", () -> {
			ListView list = (ListView) main.findViewById(R.id.house_collection_listview);
			for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (project.equals(((TextView) row.findViewById(R.id.house_Name)).getText().toString())) {
					return list.isShown();
				}
			}
			return false;
		});
	}

	@Test
	public void loggedOutSellFormLogsInWithSmsCode() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.host_sell_layout_2).performClick();
		SellMyHouseActivity sell = follow(main, SellMyHouseActivity.class);
		assertEquals("大连", text(sell, R.id.sell_city_name));
		assertFalse(sell.findViewById(R.id.sell_city_name).isEnabled());
		assertTrue(sell.findViewById(R.id.sell_checkcode_input).isShown());
		pickDistrict(sell, 2);

		SearchAddressActivity search = searchAddress(sell, "广场");
		assertEquals("3", search.getIntent().getStringExtra("districtid"));
		ListView matches = (ListView) search.findViewById(R.id.recommand_agent_listView_normal);
		standin.await("the estates", () -> matches.getAdapter().getCount() == 2);
		assertEquals("马栏广场小区", ((TextView) matches.getAdapter().getView(0, null, matches)
				.findViewById(R.id.spinner_item_tv)).getText().toString());
		shadowOf(matches).performItemClick(0);
		assertEquals("马栏广场小区", text(search, R.id.search_agent_editText));
		done(sell, search);
		assertEquals("马栏广场小区", text(sell, R.id.sell_detail_information_input2));

		type(sell, R.id.sell_price, "180");
		type(sell, R.id.sell_name_input, "王女士");
		smsCode(sell, "13912345678");
		sell.findViewById(R.id.sell_submit_button).performClick();
		standin.await("the login", () -> config.get("userid") != null);
		Intent next = shadowOf(sell).getNextStartedActivity();
		assertEquals(SellMyHouse2Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("180", next.getStringExtra("price"));
		assertEquals("3", next.getStringExtra("districtid"));
		assertEquals("马栏广场小区", next.getStringExtra("address"));
		assertEquals("王女士", next.getStringExtra("name"));
		assertEquals("13912345678", standin.server.find("users", config.get("userid")).get("mobile").getAsString());
	}

	@Test
	public void sellFormChecksEachFieldInTurn() {
		SellMyHouseActivity sell = Robolectric.setupActivity(SellMyHouseActivity.class);
		pickDistrict(sell, 0);
		View submit = sell.findViewById(R.id.sell_submit_button);
		submit.performClick();
		assertEquals("价钱未填写", ShadowToast.getTextOfLatestToast());
		Object[][] steps = {{R.id.sell_price, ".", "价钱格式不对！"}, {R.id.sell_price, "0", "价钱小于0"}, {R.id.sell_price, "150", "电话不能为空！"},
				{R.id.sell_phone_input, "1391234", "电话格式不对！"}, {R.id.sell_phone_input, "13912345678", "验证码不能为空！"},
				{R.id.sell_checkcode_input, "000000", "详情地址未填写"}};
		for (Object[] step : steps) {
			type(sell, (Integer) step[0], (String) step[1]);
			submit.performClick();
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}

		done(sell, searchAddress(sell, "人民路公寓2号楼"));
		assertEquals("人民路公寓2号楼", text(sell, R.id.sell_detail_information_input2));
		ShadowToast.reset();
		submit.performClick();
		assertEquals("验证码错误", standin.awaitToast());
		assertNull(config.get("userid"));
		assertNull(shadowOf(sell).getNextStartedActivity());
	}

	@Test
	public void ownerListsTheHouseHimself() {
		standin.loginOwner();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.host_sell_layout_2).performClick();
		SellMyHouseActivity sell = follow(main, SellMyHouseActivity.class);
		assertEquals("13800000001", text(sell, R.id.sell_phone_input));
		assertFalse(sell.findViewById(R.id.sell_checkcode_input).isShown());
		pickDistrict(sell, 0);
		done(sell, searchAddress(sell, "桃源街小区"));
		type(sell, R.id.sell_price, "120");
		sell.findViewById(R.id.sell_submit_button).performClick();

		SellMyHouse2Activity sell2 = follow(sell, SellMyHouse2Activity.class);
		sell2.findViewById(R.id.sell_submit_button_2).performClick();
		SuccessSubmitHouseResourcesActivity success = awaitFollow(sell2, SuccessSubmitHouseResourcesActivity.class);
		JsonObject house = lastHouse();
		assertEquals(house.get("id").getAsString(), success.getIntent().getStringExtra("houseid"));
		assertEquals("1", house.get("userid").getAsString());
		assertEquals(1, house.get("type").getAsInt());
		assertEquals("桃源街小区", house.get("project").getAsString());
		assertEquals("中山区", house.get("district").getAsString());
		assertEquals("120", house.get("price").getAsString());
		assertEquals("", house.get("brokerid").getAsString());
		assertTrue(text(success, R.id.success_tip).startsWith("恭喜您，房源提报成功。"));

		// 成功页的限时出售：协议为这套房记下 16
		success.findViewById(R.id.enter_xianshi).performClick();
		AgreementActivity agreement = follow(success, AgreementActivity.class);
		assertEquals("限时出售协议", text(agreement, R.id.agree_title));
		((CheckBox) agreement.findViewById(R.id.agree_checkbox)).setChecked(true);
		agreement.findViewById(R.id.agree_submit_button).performClick();
		standin.await("the agreement", agreement::isFinishing);
		assertEquals("16", house.get("method").getAsString());

		success.findViewById(R.id.success_observe_clickable).performClick();
		assertTrue(sell.isFinishing() && sell2.isFinishing() && success.isFinishing());
		personalTabShows(main, "桃源街小区");
	}

	@Test
	public void offlineSellFormsDoNotCrashAndSayTheNetworkFailed() {
		standin.loginOwner();
		ApiClient2.baseUrl = "http://127.0.0.1:1/";
		Intent form = new Intent().putExtra("price", "120").putExtra("districtid", "1").putExtra("address", "桃源街小区")
				.putExtra("name", "");
		SellMyHouse2Activity sell2 = Robolectric.buildActivity(SellMyHouse2Activity.class, form).setup().get();
		sell2.findViewById(R.id.sell_submit_button_2).performClick();
		assertEquals("网络连接失败", standin.awaitToast());
		assertNull(shadowOf(sell2).getNextStartedActivity());

		// 行政区没能载入：提示未选择，不会崩溃
		SellMyHouseActivity sell = Robolectric.setupActivity(SellMyHouseActivity.class);
		type(sell, R.id.sell_price, "150");
		sell.findViewById(R.id.sell_submit_button).performClick();
		assertEquals("所属行政区未选择", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void successScreenBackWorksWithoutTheSellForms() throws Exception {
		// 经纪人页提交的房源：卖房的两页没有打开（清掉前面的测试留下的页面）
		Field open = Stack.class.getDeclaredField("activities");
		open.setAccessible(true);
		((List<?>) open.get(null)).clear();
		SuccessSubmitHouseResourcesActivity success = Robolectric.buildActivity(SuccessSubmitHouseResourcesActivity.class,
				new Intent().putExtra("success_tip", "恭喜您房屋提交成功！")).setup().get();
		success.findViewById(R.id.header_back).performClick();
		assertTrue(success.isFinishing());
	}

	@Test
	public void loggedOutOwnerRentsOutAHouse() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.zulin_item).performClick();
		RentMyHouseActivity rent = follow(main, RentMyHouseActivity.class);
		assertEquals("我要出租", text(rent, R.id.header_text));
		pickDistrict(rent, 1);
		done(rent, searchAddress(rent, "胜利路家园3号楼"));
		type(rent, R.id.sell_price, ".");
		rent.findViewById(R.id.sell_submit_button).performClick();
		assertEquals("价钱格式不对！", ShadowToast.getTextOfLatestToast());
		type(rent, R.id.sell_price, "3500");
		smsCode(rent, "13912345679");
		rent.findViewById(R.id.sell_submit_button).performClick();

		SuccessSubmitRentActivity success = awaitFollow(rent, SuccessSubmitRentActivity.class);
		assertEquals("恭喜您，出租信息提报成功！稍后您的专属经纪人会与您取得联系！", text(success, R.id.success_tip));
		JsonObject house = lastHouse();
		assertEquals(config.get("userid"), house.get("userid").getAsString());
		assertEquals("13912345679", standin.server.find("users", config.get("userid")).get("mobile").getAsString());
		assertEquals(2, house.get("type").getAsInt());
		assertEquals("胜利路家园3号楼", house.get("project").getAsString());
		assertEquals("西岗区", house.get("district").getAsString());
		assertEquals("3500", house.get("price").getAsString());

		success.findViewById(R.id.success_observe_clickable).performClick();
		assertTrue(rent.isFinishing() && success.isFinishing());
		personalTabShows(main, "胜利路家园3号楼");
	}
}
