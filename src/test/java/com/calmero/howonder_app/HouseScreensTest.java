/*
 * Robolectric tests for the screens opened from a house row: the inspection report, the owner's
 * comment, the purchase-condition form, the broker-change reason and the price form. Most tests
 * use the static helpers imported from HouseTest. Those helpers log the owner in, open the
 * personal tab or 我的房源, lay out a row and tap one of its controls, and `open` checks and builds
 * the activity that tap started. Each test then acts on that screen and checks its toasts together
 * with the JSON records on `standin.server`, so an assertion sees what the screen sent and not
 * only what it displays. Asynchronous replies are waited for with `standin.await`, and posted UI
 * work is run by idling the main looper.
 */
package com.calmero.howonder_app;

import static com.calmero.howonder_app.HouseTest.awaitToast;
import static com.calmero.howonder_app.HouseTest.myHouses;
import static com.calmero.howonder_app.HouseTest.open;
import static com.calmero.howonder_app.HouseTest.personalTab;
import static com.calmero.howonder_app.HouseTest.row;
import static com.calmero.howonder_app.HouseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.calmero.howonder_app.activity.ChangeAgentReasonActivity;
import com.calmero.howonder_app.activity.CheckReportActivity;
import com.calmero.howonder_app.activity.HouseOwnerSayActivity;
import com.calmero.howonder_app.activity.MainActivity;
import com.calmero.howonder_app.activity.ModifyHousePriceActivity;
import com.calmero.howonder_app.activity.MyHouseResourceActivity;
import com.calmero.howonder_app.activity.SaveSelectConditionActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 房源行打开的页面：验房报告、屋主点评、购房资格条件；更换经纪人理由和调价申请。 */
@RunWith(RobolectricTestRunner.class)
public class HouseScreensTest {

	/**
	 * A fresh rule for each test, so every test starts from the same server records and no changes
	 * leak from one test to the next.
	 */
	@Rule
	public Standin standin = new Standin();

	/**
	 * Looks up a house record by id on the rule's server; the assertions use it to check what the
	 * screens sent.
	 */
	JsonObject house(String id) {
		return standin.server.find("houses", id);
	}

	/**
	 * Runs every task queued on the paused main looper; clicks in the condition form post their
	 * visibility changes, so the test idles after each click before it reads or taps the next
	 * group.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checkReportShowsTheInspectionAndReportsAnError() {
		// Row 0 of 我的房源 is house "11", as the `reports` check at the end of the first block shows.
		MyHouseResourceActivity my = myHouses(standin, personalTab(standin));
		CheckReportActivity report = open(my, row(my, 0).findViewById(R.id.check_report_Layout),
				CheckReportActivity.class);
		ListView list = report.findViewById(R.id.check_report_listview);
		// Waits for all 8 report items before the layout; a list laid out earlier would have fewer
		// child views to read.
		standin.await("the report", () -> list.getAdapter().getCount() == 8);
		// An exact 480x2000 layout gives each of the 8 items a child view, so `getChildAt(i)` is
		// item i and the loop can join name and value as "name value;".
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			shown.append(text(list.getChildAt(i), R.id.check_name)).append(' ')
					.append(text(list.getChildAt(i), R.id.check_value)).append(';');
		}
		assertEquals("项目 港湾花园;价钱 165万;区域 中山区;街道 港湾街;房屋类型 3室2厅1卫;面积 97.9m²;朝向 南北;单价 16734元/平;",
				shown.toString());
		// Tapping 报错 must raise the house's `reports` counter on the server and close the screen
		// once the success toast appears.
		report.findViewById(R.id.report_button).performClick();
		awaitToast(standin, "报错成功！");
		assertTrue(report.isFinishing());
		assertEquals(1, house("11").get("reports").getAsInt());

		// 软件园公寓还在验房
		for (int id : new int[] {R.id.check_report_Layout, R.id.look_record_Layout}) {
			// Row 4's house is still under inspection, so both the report entry and the
			// viewing-record entry only show the toast; a null `getNextStartedActivity` proves
			// neither one started a screen.
			row(my, 4).findViewById(id).performClick();
			assertEquals("您的房屋正在验房中", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(my).getNextStartedActivity());
		}
	}

	@Test
	public void ownerWritesAndEditsTheCommentOfAHouse() {
		MainActivity main = personalTab(standin);
		HouseOwnerSayActivity say = open(main, row(main, 1).findViewById(R.id.house_comment_text),
				HouseOwnerSayActivity.class);
		// The request is kept so that its result can later be handed back to the personal tab with
		// `receiveResult`, the way the framework returns a result.
		Intent request = say.getIntent();
		// Row 1 of the personal tab is house "12"; the screen gets the house only through this
		// extra.
		assertEquals("12", request.getStringExtra("houseid"));
		EditText et = say.findViewById(R.id.house_owner_say_et);
		assertEquals("", et.getText().toString());
		// An empty comment is refused with a toast before any request is sent.
		say.findViewById(R.id.submit_owner_say).performClick();
		assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
		et.setText("南北通透，近地铁");
		say.findViewById(R.id.submit_owner_say).performClick();
		awaitToast(standin, "评论成功！");
		assertTrue(say.isFinishing());
		assertEquals("南北通透，近地铁", house("12").get("comment").getAsString());
		// Handing the comment screen's result code and intent back to `main` lets the tab refresh
		// its houses, which is why the reopened screen below finds the stored comment already in
		// its edit field.
		shadowOf(main).receiveResult(request, shadowOf(say).getResultCode(), shadowOf(say).getResultIntent());

		say = open(main, row(main, 1).findViewById(R.id.house_comment_text), HouseOwnerSayActivity.class);
		et = say.findViewById(R.id.house_owner_say_et);
		assertEquals("南北通透，近地铁", et.getText().toString());
	}

	@Test
	public void myHousesPassesTheHouseToTheCommentScreen() {
		// The same comment screen opened from 我的房源 must receive house "11" from that list's row 0,
		// as the server record at the end proves.
		MyHouseResourceActivity my = myHouses(standin, personalTab(standin));
		HouseOwnerSayActivity say = open(my, row(my, 0).findViewById(R.id.house_comment_text),
				HouseOwnerSayActivity.class);
		((EditText) say.findViewById(R.id.house_owner_say_et)).setText("小区环境好");
		say.findViewById(R.id.submit_owner_say).performClick();
		awaitToast(standin, "评论成功！");
		assertEquals("小区环境好", house("11").get("comment").getAsString());
	}

	/**
	 * Joins the text of every row in `condition_ll`, with ';' after each row, so an empty list
	 * gives "" and a full one ends in ';' just like `expected`.
	 */
	static String conditions(SaveSelectConditionActivity a) {
		LinearLayout ll = a.findViewById(R.id.condition_ll);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ll.getChildCount(); i++) {
			sb.append(((TextView) ll.getChildAt(i)).getText()).append(';');
		}
		return sb.toString();
	}

	/**
	 * Casts the found view to RadioButton, so the id passed in must belong to a radio button.
	 */
	static boolean checked(SaveSelectConditionActivity a, int id) {
		return ((RadioButton) a.findViewById(id)).isChecked();
	}

	@Test
	public void purchaseConditionsAreComputedShownAndKept() {
		MyHouseResourceActivity my = myHouses(standin, personalTab(standin));
		SaveSelectConditionActivity c = open(my, row(my, 0).findViewById(R.id.search_condition_text),
				SaveSelectConditionActivity.class);
		Intent request = c.getIntent();
		// The marriage group starts hidden; the groups appear one after another as earlier answers
		// are chosen.
		assertEquals(View.GONE, c.findViewById(R.id.marriage_radioGroup_rl).getVisibility());
		// The answers are clicked in order (mainland, married, not a first marriage), with an idle
		// after each click so the next group is visible before it is used.
		for (int id : new int[] {R.id.mainland, R.id.has_marriaged, R.id.first_no}) {
			c.findViewById(id).performClick();
			idle();
		}
		assertEquals(View.VISIBLE, c.findViewById(R.id.isfirst_marriage_radioGroup_rl).getVisibility());
		// With these answers the first-marriage group is shown and the scene group stays hidden.
		assertEquals(View.GONE, c.findViewById(R.id.select_scene_rl).getVisibility());
		c.findViewById(R.id.submit_select_condition).performClick();
		String expected = "1.身份证明;2.户口簿;3.购房资格证明;4.结婚证;5.前次离婚证明;6.配偶身份证;7.以上材料均需原件及复印件各一份;";
		standin.await("the conditions", () -> conditions(c).equals(expected));
		((LinearLayout) c.findViewById(R.id.condition_ll)).getChildAt(4).performClick();
		assertEquals("离婚证及离婚协议或法院判决书", ShadowToast.getTextOfLatestToast());
		// The form saves its answers as codes on user "1": with these three choices
		// nationality/attend/marriage read "1/0/3".
		JsonObject kept = standin.server.find("users", "1").getAsJsonObject("condition");
		assertEquals("1/0/3", kept.get("nationality").getAsString() + "/" + kept.get("attend").getAsString() + "/"
				+ kept.get("marriage").getAsString());

		// A second activity built from the same intent must restore both the saved list and the
		// checked radio buttons, and show the group those answers reveal.
		SaveSelectConditionActivity again = Robolectric.buildActivity(SaveSelectConditionActivity.class, request)
				.setup().get();
		assertEquals(expected, conditions(again));
		assertTrue(checked(again, R.id.mainland) && checked(again, R.id.has_marriaged) && checked(again, R.id.first_no));
		assertEquals(View.VISIBLE, again.findViewById(R.id.isfirst_marriage_radioGroup_rl).getVisibility());
		// 不改选择再提交：送出的还是恢复出来的选择
		standin.server.find("users", "1").remove("condition");
		again.findViewById(R.id.submit_select_condition).performClick();
		// Because the saved record was removed first, the reappearance of `condition` proves that
		// this submit wrote it again, from choices restored rather than clicked.
		standin.await("the condition", () -> standin.server.find("users", "1").has("condition"));
		kept = standin.server.find("users", "1").getAsJsonObject("condition");
		assertEquals("1/0/3", kept.get("nationality").getAsString() + "/" + kept.get("attend").getAsString() + "/"
				+ kept.get("marriage").getAsString());
	}

	@Test
	public void changeBrokerReasonIsStoredOnTheHouse() {
		standin.loginOwner();
		// The intent is built by hand; the screen reads only these two extras, and the stored
		// `brokerid` must match the one passed here.
		Intent intent = new Intent().putExtra("houseid", "11").putExtra("brokerid", "1");
		ChangeAgentReasonActivity reason = Robolectric.buildActivity(ChangeAgentReasonActivity.class, intent)
				.setup().get();
		// Choosing the "other" reason makes the text field required: with the field empty,
		// next_step toasts and nothing reaches the house record.
		reason.findViewById(R.id.else_resaon).performClick();
		reason.findViewById(R.id.next_step).performClick();
		assertEquals("请填写原因", ShadowToast.getTextOfLatestToast());
		assertFalse(house("11").has("brokerReason"));
		((EditText) reason.findViewById(R.id.elseReason_editText)).setText("很久没有带看");
		reason.findViewById(R.id.next_step).performClick();
		// `brokerReason` appears only after the request is answered, so the test waits for it
		// before reading the id and the typed reason.
		standin.await("the reason", () -> house("11").has("brokerReason"));
		JsonObject kept = house("11").getAsJsonObject("brokerReason");
		assertEquals("1", kept.get("brokerid").getAsString());
		assertEquals("很久没有带看", kept.get("reason").getAsString());
	}

	@Test
	public void priceFormShowsTheAgentFieldsOnlyForTheAgentsAdvice() {
		// The form is made visible, and after each `setSelection` the looper is idled for 100 ms,
		// so the spinner's selection reaches the form before any visibility is read.
		ModifyHousePriceActivity price = Robolectric.buildActivity(ModifyHousePriceActivity.class).setup().visible()
				.get();
		Spinner spinner = price.findViewById(R.id.resaon_spinner);
		assertEquals("听取经纪人意见", spinner.getItemAtPosition(1).toString());
		// Position 1 (listen to the agent's advice) shows the agent-name field and its tip;
		// position 2 comes next, so the loop also checks that switching away hides them again.
		for (int position : new int[] {1, 2}) {
			spinner.setSelection(position);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			int shown = position == 1 ? View.VISIBLE : View.GONE;
			assertEquals(shown, price.findViewById(R.id.your_agentName).getVisibility());
			assertEquals(shown, price.findViewById(R.id.your_agentName_tip).getVisibility());
		}
	}
}
