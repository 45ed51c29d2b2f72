/*
 * Tests MainActivity's home tab and footer tabs. The home entries start their screens, and a tab
 * counts as selected when its label is drawn in RED. A broadcast sent by the rent success screen
 * switches to the personal tab with the owner's houses, and the settings rows open account screens
 * told apart by a "type" extra. Tabs load their content asynchronously, so checks wait through
 * Standin.await before reading views.
 */
package com.calmero.howonder_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmero.howonder_app.activity.BrowserActivity;
import com.calmero.howonder_app.activity.FilterAgentActivity;
import com.calmero.howonder_app.activity.MainActivity;
import com.calmero.howonder_app.activity.ModifyNameActivity;
import com.calmero.howonder_app.activity.PersonalMaterialActivity;
import com.calmero.howonder_app.activity.RentMyHouseActivity;
import com.calmero.howonder_app.activity.SellMyHouseActivity;
import com.calmero.howonder_app.activity.SettingActivity;
import com.calmero.howonder_app.activity.SuccessSubmitRentActivity;
import com.calmero.howonder_app.config.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public Standin standin = new Standin();

	/**
	 * An opaque ARGB colour that selected tab labels use; unselected labels have any other colour.
	 */
	private static final int RED = 0xFFE53935;

	private Intent clickAndTakeStarted(MainActivity main, int id) {
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Selection is judged by exact colour equality only.
	 */
	private boolean selected(MainActivity main, int textId) {
		return ((TextView) main.findViewById(textId)).getCurrentTextColor() == RED;
	}

	@Test
	public void homeTabOpensItsFourScreens() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertTrue(selected(main, R.id.home_text));
		assertFalse(selected(main, R.id.personal_text));
		String[] labels = { "我要卖房", "我要出租", "找经纪人", "二手房" };
		int[] ids = { R.id.host_sell_layout_2, R.id.zulin_item, R.id.content_findagent, R.id.ershoufang_item };
		Class<?>[] screens = { SellMyHouseActivity.class, RentMyHouseActivity.class, FilterAgentActivity.class,
				BrowserActivity.class };
		for (int i = 0; i < ids.length; i++) {
			View entry = main.findViewById(ids[i]);
			assertTrue(entry.isShown());
			// Each entry is a ViewGroup whose second child holds its label.
			assertEquals(labels[i], ((TextView) ((android.view.ViewGroup) entry).getChildAt(1)).getText().toString());
			Intent started = clickAndTakeStarted(main, ids[i]);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Only the second-hand entry, i == 3, passes a url and type 1 to the browser.
			if (i == 3) {
				assertEquals("http://house-site.example/ershou", started.getStringExtra("url"));
				assertEquals(1, started.getIntExtra("type", 0));
			}
		}
	}

	@Test
	public void footerTabsShowTheirFragments() {
		standin.loginOwner();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		main.findViewById(R.id.message_layout).performClick();
		standin.await("the message rows", () -> main.findViewById(R.id.message_list).isShown());
		assertTrue(selected(main, R.id.message_text));
		assertFalse(selected(main, R.id.home_text));
		assertFalse(main.findViewById(R.id.host_sell_layout_2).isShown());

		main.findViewById(R.id.personal_layout).performClick();
		// The personal tab's views do not exist until the tab has been shown once, hence the null
		// check before isShown.
		standin.await("the personal tab", () -> main.findViewById(R.id.user_phoneNumber) != null
				&& main.findViewById(R.id.user_phoneNumber).isShown());
		assertEquals("13800000001", ((TextView) main.findViewById(R.id.user_phoneNumber)).getText().toString());
		assertTrue(selected(main, R.id.personal_text));
		assertFalse(main.findViewById(R.id.message_list).isShown());

		main.findViewById(R.id.home_layout).performClick();
		standin.await("the home tab", () -> main.findViewById(R.id.host_sell_layout_2).isShown());
		// Switching back hides the personal views but keeps them in the hierarchy, so they are
		// found but not shown.
		assertFalse(main.findViewById(R.id.user_phoneNumber).isShown());
		assertTrue(selected(main, R.id.home_text));
	}

	@Test
	public void newHouseBroadcastSelectsMyHouses() {
		standin.loginOwner();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// 出租房源提交成功页面点"查看"时发出广播
		SuccessSubmitRentActivity success = Robolectric.setupActivity(SuccessSubmitRentActivity.class);
		// MainActivity is stopped as it would be behind the success screen; the broadcast must
		// still reach it and switch tabs.
		controller.pause().stop();
		success.findViewById(R.id.success_observe_clickable).performClick();
		standin.await("the personal tab", () -> selected(main, R.id.personal_text));
		// Only after the activity returns to the front is the houses list shown, with the owner's
		// seven houses.
		controller.restart().start().resume();
		ListView houses = (ListView) main.findViewById(R.id.house_collection_listview);
		standin.await("my houses", () -> houses.isShown() && houses.getAdapter().getCount() == 7);
		assertFalse(selected(main, R.id.home_text));
	}

	@Test
	public void settingRowsOpenAccountScreens() {
		standin.loginOwner();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.personal_layout).performClick();
		standin.await("the personal tab", () -> main.findViewById(R.id.personal_header_setting) != null);
		Intent opened = clickAndTakeStarted(main, R.id.personal_header_setting);
		assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
		ListView rows = (ListView) setting.findViewById(R.id.setting_list);
		assertEquals(3, rows.getAdapter().getCount());
		Class<?>[] screens = { PersonalMaterialActivity.class, ModifyNameActivity.class, ModifyNameActivity.class };
		// Each row sends ModifyNameActivity or the profile screen a type extra: 0, 5 and 4 in row
		// order.
		int[] types = { 0, 5, 4 };
		for (int i = 0; i < 3; i++) {
			rows.performItemClick(null, i, i);
			Intent started = shadowOf(setting).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(types[i], started.getIntExtra("type", 0));
		}
		// With a password already set, row 1 offers to change it.
		assertEquals("修改密码", rows.getAdapter().getItem(1));

		// 还没有密码时是创建密码
		AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).set("hasPwd", "0");
		rows.performItemClick(null, 1, 1);
		assertEquals(6, shadowOf(setting).getNextStartedActivity().getIntExtra("type", 0));
	}
}
