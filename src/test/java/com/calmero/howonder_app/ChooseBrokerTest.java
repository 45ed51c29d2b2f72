/*
 * Tests the recommend-a-broker path of selling a house. The second sell step, with its second
 * option, submits to RecommandAgentActivity2, whose XListView2 pages brokers from the server.
 * Picking one through the confirmation dialog creates the house on the server and opens the
 * success screen. The row helpers unwrap the HeaderViewListAdapter to reach SearchAgentAdapter, so
 * their positions count rows only, without headers. Login runs before each test, and sell2 is kept
 * so a test can check that the whole stack of screens finishes.
 */
package com.calmero.howonder_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmero.howonder_app.activity.RecommandAgentActivity2;
import com.calmero.howonder_app.activity.SearchAgentActivity;
import com.calmero.howonder_app.activity.SellMyHouse2Activity;
import com.calmero.howonder_app.activity.SuccessSubmitHouseResourcesActivity;
import com.calmero.howonder_app.adapter.SearchAgentAdapter;
import com.calmero.howonder_app.net.ApiClient2;
import com.calmero.howonder_app.view.XListView2;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** 推荐卖房：服务该区域的经纪人列表（及其搜索框），选一位经纪人提交房源。 */
@RunWith(RobolectricTestRunner.class)
public class ChooseBrokerTest {

	@Rule
	public Standin standin = new Standin();

	/**
	 * Set by recommend() and read at the end of a test. It stays null in tests that open the
	 * broker list directly.
	 */
	SellMyHouse2Activity sell2;

	@Before
	public void login() {
		standin.loginOwner();
	}

	/** The sell form's second step as the form opens it; picks 推荐卖房 and submits. */
	RecommandAgentActivity2 recommend() {
		// Carries the extras the form's first step passes on: price, district id 3, address and
		// owner name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellMyHouse2Activity.class)
				.putExtra("price", "260").putExtra("districtid", "3").putExtra("address", "星海湾花园")
				.putExtra("name", "王先生");
		sell2 = Robolectric.buildActivity(SellMyHouse2Activity.class, intent).setup().get();
		sell2.findViewById(R.id.sell_my_house_2_rb_2).performClick();
		sell2.findViewById(R.id.sell_submit_button_2).performClick();
		return SellRentTest.follow(sell2, RecommandAgentActivity2.class);
	}

	static XListView2 list(Activity a) {
		return (XListView2) a.findViewById(R.id.recommand_agent_listView_normal);
	}

	static SearchAgentAdapter rows(Activity a) {
		// Positions on the wrapped adapter skip the list's header views, so position 0 is the
		// first broker.
		return (SearchAgentAdapter) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	static View row(Activity a, int position) {
		return rows(a).getView(position, null, list(a));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps 选择 on the row, checks what the dialog shows and confirms. */
	static void choose(Activity a, int position, String stars, String name) {
		row(a, position).findViewById(R.id.choose_agent_button_icon).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(stars, ((TextView) dialog.findViewById(R.id.dialog_text_star)).getText().toString());
		assertEquals(name, ((TextView) dialog.findViewById(R.id.dialog_agent_name)).getText().toString());
		dialog.findViewById(R.id.dialog_positive_button).performClick();
	}

	SuccessSubmitHouseResourcesActivity awaitSuccess(Activity a, String brokerid, String tel) {
		// peek leaves the start queued, so follow can still take it after the wait.
		standin.await("the success screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		SuccessSubmitHouseResourcesActivity success = SellRentTest.follow(a, SuccessSubmitHouseResourcesActivity.class);
		assertTrue(SellRentTest.text(success, R.id.success_tip).contains("电话：" + tel));
		JsonArray houses = standin.server.data.getAsJsonArray("houses");
		// The newest house is the last element of the array. Its district id 3 has been resolved
		// to the district's name on the server.
		JsonObject house = houses.get(houses.size() - 1).getAsJsonObject();
		assertEquals("1", house.get("userid").getAsString());
		assertEquals(1, house.get("type").getAsInt());
		assertEquals("星海湾花园", house.get("project").getAsString());
		assertEquals("沙河口区", house.get("district").getAsString());
		assertEquals("260", house.get("price").getAsString());
		assertEquals(brokerid, house.get("brokerid").getAsString());
		return success;
	}

	@Test
	public void ownerChoosesARecommendedBroker() {
		RecommandAgentActivity2 r2 = recommend();
		// The list only becomes visible once the first page of brokers has arrived.
		standin.await("the brokers", () -> list(r2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, r2.findViewById(R.id.ll_layout).getVisibility());
		assertEquals(10, rows(r2).getCount());
		View best = row(r2, 0);
		assertEquals("李明辉", text(best, R.id.agent_name));
		assertEquals("4.7", text(best, R.id.zonghe_content));
		assertEquals("4.9", text(best, R.id.fuwu_content));
		assertEquals("63", text(best, R.id.already_sell_content));
		// The star image is chosen by the broker's star count; nine stars map to
		// small_content_star_nine, matching the nine-star text in the dialog later.
		assertEquals(R.drawable.small_content_star_nine,
				shadowOf(((ImageView) best.findViewById(R.id.agent_star)).getDrawable()).getCreatedFromResId());

		// 第二页没取到（连不上）：再拉时仍取第二页
		ApiClient2.baseUrl = "http://127.0.0.1:1/";
		list(r2).getFooterView().performClick();
		ApiClient2.baseUrl = standin.server.baseUrl();
		View hint = list(r2).getFooterView().findViewById(R.id.xlistview_footer_hint_textview);
		standin.await("the failed page", () -> hint.getVisibility() == View.VISIBLE);
		list(r2).getFooterView().performClick();
		// Eleven rows after the retry show the failed page was not counted: page two was asked for
		// again.
		standin.await("the second page", () -> rows(r2).getCount() == 11);
		assertEquals("冯晓光", text(row(r2, 10), R.id.agent_name));

		// 直接点一行（不点选择）：对话框是这一行的经纪人
		int at = list(r2).getHeaderViewsCount() + 1;
		list(r2).performItemClick(row(r2, 1), at, list(r2).getAdapter().getItemId(at));
		AlertDialog tapped = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(row(r2, 1), R.id.agent_name), text(tapped.getWindow().getDecorView(), R.id.dialog_agent_name));
		tapped.findViewById(R.id.dialog_negative_button).performClick();

		choose(r2, 0, "9星经纪人", "李明辉");
		// Row 0's broker is id 5 on the server.
		SuccessSubmitHouseResourcesActivity success = awaitSuccess(r2, "5", "18941100185");
		success.findViewById(R.id.success_observe_clickable).performClick();
		// The success screen's observe action finishes the broker list and the sell step along
		// with itself.
		assertTrue(r2.isFinishing() && sell2.isFinishing() && success.isFinishing());
	}

	@Test
	public void districtFilterOffersTheDistricts() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommandAgentActivity2.class)
				.putExtra("type", 2).putExtra("districtid", "3").putExtra("address", "星海湾花园");
		// Opened directly with type 2, without the sell form in front, so sell2 is not used.
		RecommandAgentActivity2 r2 = Robolectric.buildActivity(RecommandAgentActivity2.class, intent).setup().get();
		standin.await("the brokers", () -> rows(r2).getCount() == 10);
		r2.findViewById(R.id.ll_quyu).performClick();
		ListView districts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv1);
		standin.await("the districts", () -> districts.getAdapter().getCount() == 10);
		// Picking the fifth district both relabels the area button and reloads brokers for that
		// district alone.
		districts.performItemClick(BrokerTest.row(districts, 4), 4, 4);
		assertEquals("旅顺口区", SellRentTest.text(r2, R.id.quyu));
		standin.await("the brokers of 旅顺口区", () -> rows(r2).getCount() == 2);
	}

	@Test
	public void searchBoxFindsTheBrokerToChoose() {
		RecommandAgentActivity2 r2 = recommend();
		r2.findViewById(R.id.search_agent_editText).performClick();
		SearchAgentActivity search = SellRentTest.follow(r2, SearchAgentActivity.class);
		// Opened from the broker list's search box, the search screen hides its type selector.
		assertEquals(View.GONE, search.findViewById(R.id.search_agent_type).getVisibility());
		SellRentTest.type(search, R.id.search_agent_editText, "冯晓光");
		standin.await("the broker found", () -> rows(search).getCount() == 1);

		choose(search, 0, "3星经纪人", "冯晓光");
		SuccessSubmitHouseResourcesActivity success = awaitSuccess(search, "11", "13941100407");
		success.findViewById(R.id.success_observe_clickable).performClick();
		// The chain closes from the search screen back through the list and the sell step.
		assertTrue(search.isFinishing() && r2.isFinishing() && sell2.isFinishing());
	}
}
