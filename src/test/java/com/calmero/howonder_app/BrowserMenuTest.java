/*
 * Tests the native side of BrowserActivity, using helpers imported from BrowserTest to drive the
 * page and read the menu. It covers the header menu built from what the page reports, shielding
 * and unshielding houses and brokers, and the viewing-code screen, whose QR image is decoded with
 * ZXing. It also checks sharing through the popup, the result a broker page returns to the filter
 * list, and the login requests made while logged out. Results are read from toasts, started
 * intents and the server's stored arrays.
 */
package com.calmero.howonder_app;

import static com.calmero.howonder_app.BrowserTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmero.howonder_app.activity.BrokerListActivity;
import com.calmero.howonder_app.activity.BrowserActivity;
import com.calmero.howonder_app.activity.ErweimaActivity;
import com.calmero.howonder_app.activity.FilterAgentActivity;
import com.calmero.howonder_app.activity.HouseCollectionActivty;
import com.calmero.howonder_app.activity.LoginActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** 网页的菜单（屏蔽、带看码、分享）、经纪人页把状态带回列表、未登录时去登录。页面一侧见 BrowserTest。 */
@RunWith(RobolectricTestRunner.class)
public class BrowserMenuTest {

	@Rule
	public Standin standin = new Standin();

	@Test
	public void menusShieldShareAndShowTheViewingCode() throws Exception {
		standin.loginOwner();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseCollectionActivty.class);
		HouseCollectionActivty shielded = Robolectric.buildActivity(HouseCollectionActivty.class,
				intent.putExtra("type", 2)).setup().get();
		ListView houses = (ListView) shielded.findViewById(R.id.house_collection_listview);
		// The shielded-house list turns visible once its data has loaded.
		standin.await("the shielded houses", () -> houses.getVisibility() == View.VISIBLE);
		shadowOf(houses).performItemClick(0);
		BrowserActivity b = open(shadowOf(shielded).getNextStartedActivity());
		finished(b, loaded(b), "二手房详情");
		View header = b.findViewById(R.id.header_menu);
		assertEquals(View.VISIBLE, header.getVisibility());

		header.performClick();
		// The menu click first asks the page for its data through a javascript: URL, and the menu
		// appears only after the page answers.
		assertEquals("javascript:appCallFuncSendData()", loaded(b));
		// The page reports house 503 with state "1", so item 1 offers unshielding.
		page(b, "shieldHouseToAndroid", "503", "1");
		assertArrayEquals(new String[] { "分享转发", "取消屏蔽房源", "带看码" }, shadowOf(menu()).getItems());
		shadowOf(menu()).clickOnItem(1);
		assertEquals("取消屏蔽成功！", standin.awaitToast());
		assertFalse(listed(standin, "shield_houses", "503"));
		// Once the page reports state "0", the same item offers shielding instead.
		page(b, "shieldHouseToAndroid", "503", "0");
		assertEquals("屏蔽房源", shadowOf(menu()).getItems()[1]);
		shadowOf(menu()).clickOnItem(1);
		assertEquals("屏蔽成功！", standin.awaitToast());
		assertTrue(listed(standin, "shield_houses", "503"));
		page(b, "shieldHouseToAndroid", "503", "1");
		shadowOf(menu()).clickOnItem(2);
		Intent code = shadowOf(b).getNextStartedActivity();
		assertEquals(ErweimaActivity.class.getName(), code.getComponent().getClassName());
		ErweimaActivity shown = Robolectric.buildActivity(ErweimaActivity.class, code).setup().get();
		// The QR image is the first ImageView found in a depth-first search of the decor view.
		Bitmap bitmap = ((BitmapDrawable) findImage((ViewGroup) shown.getWindow().getDecorView()).getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// Fills ARGB ints row by row with stride w, the layout RGBLuminanceSource reads.
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
		// The decoded text must carry the house id and the logged-in uid.
		assertEquals("http://house-site.example/ershou/503?uid=1", new QRCodeReader().decode(binary).getText());
		page(b, "shieldHouseToAndroid", "503", "1");
		shadowOf(menu()).clickOnItem(0);
		// The share item asks the page for its share data.
		assertEquals("javascript:appCallFuncForShare()", loaded(b));

		BrowserActivity broker = brokerPage(brokers(standin), 2);
		page(broker, "selectBrokerToAndroid", "3");
		// A broker page's menu has two items, and item 1 toggles shielding, so two clicks shield
		// and then unshield.
		assertArrayEquals(new String[] { "分享转发", "屏蔽经纪人" }, shadowOf(menu()).getItems());
		shadowOf(menu()).clickOnItem(1);
		assertEquals("屏蔽成功！", standin.awaitToast());
		assertTrue(listed(standin, "shield_brokers", "3"));
		page(broker, "selectBrokerToAndroid", "3");
		shadowOf(menu()).clickOnItem(1);
		assertEquals("取消屏蔽成功！", standin.awaitToast());
		assertFalse(listed(standin, "shield_brokers", "3"));
	}

	@Test
	public void sharingGoesThroughThePopup() throws Exception {
		standin.loginOwner();
		BrowserActivity b = housePage("501");
		page(b, "share", "天津街小区 2室1厅 102万", "/img/501.png", "");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// While the share popup is open the window is dimmed to 0.7 alpha; closing the popup
		// restores 1.
		assertEquals(0.7f, b.getWindow().getAttributes().alpha, 0.01);

		popup.getContentView().findViewById(R.id.wechat).performClick();
		assertEquals("分享成功", standin.awaitToast());
		Intent chooser = shadowOf(b).getNextStartedActivity();
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("天津街小区 2室1厅 102万\nhttp://house-site.example/ershou/501?target=blank&uid=1",
				sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("天津街小区 2室1厅 102万", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertFalse(popup.isShowing());
		assertEquals(1f, b.getWindow().getAttributes().alpha, 0.01);
	}

	@Test
	public void brokerPageReturnsItsStateToTheList() throws Exception {
		standin.loginOwner();
		BrokerListActivity favourites = Robolectric.buildActivity(BrokerListActivity.class,
				new Intent().putExtra("type", 2)).setup().get();
		favourites.findViewById(R.id.add_agent).performClick();
		IntentForResult toFilter = shadowOf(favourites).getNextStartedActivityForResult();
		FilterAgentActivity filter = Robolectric.buildActivity(FilterAgentActivity.class, toFilter.intent).setup().get();
		// Waits for more than 10 adapter entries, headers and footers included, so the list has
		// loaded.
		standin.await("the brokers", () -> list(filter).getAdapter().getCount() > 10);
		assertFalse(row(filter, 1).findViewById(R.id.choose_agent_text).isShown());

		BrowserActivity b = brokerPage(filter, 1);
		page(b, "favoriteBrokerToAndroid", "2", "0");
		assertEquals("收藏成功！", standin.awaitToast());
		b.findViewById(R.id.header_back).performClick();
		assertTrue(b.isFinishing());
		// Robolectric does not deliver activity results by itself, so the result the finishing
		// page set is handed to the filter screen here.
		shadowOf(filter).receiveResult(b.getIntent(), shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		assertEquals(View.VISIBLE, row(filter, 1).findViewById(R.id.choose_agent_text).getVisibility());

		// 刘志强 已收藏：页面带回收到的收藏状态，屏蔽后从列表里消失
		b = brokerPage(filter, 0);
		page(b, "selectBrokerToAndroid", "1");
		shadowOf(menu()).clickOnItem(1);
		assertEquals("屏蔽成功！", standin.awaitToast());
		b.findViewById(R.id.header_back).performClick();
		Intent back = shadowOf(b).getResultIntent();
		// Result code 3 carries both states: favourite "1" (already kept) and shield "1". The
		// filter list then drops the shielded broker, and the next broker moves up to row 0.
		assertEquals(3, shadowOf(b).getResultCode());
		assertEquals("1", back.getStringExtra("favorite_broker_state"));
		assertEquals("1", back.getStringExtra("shield_broker_state"));
		shadowOf(filter).receiveResult(b.getIntent(), 3, back);
		assertEquals("张丽娜", ((TextView) row(filter, 0).findViewById(R.id.agent_name)).getText().toString());

		// Even a result code of 0 from the filter screen makes the favourites list reload, now
		// with 5 adapter entries.
		shadowOf(favourites).receiveResult(toFilter.intent, 0, null);
		ListView kept = (ListView) favourites.findViewById(R.id.agent_listview);
		standin.await("the favourites again", () -> kept.getAdapter().getCount() == 5);
	}

	@Test
	public void loggedOutActionsAskForLoginUntilTheUserComesBack() throws Exception {
		ActivityController<BrowserActivity> page = Robolectric.buildActivity(BrowserActivity.class,
				new Intent().putExtra("url", "http://house-site.example/ershou/504").putExtra("type", 2)).setup();
		BrowserActivity b = page.get();
		page(b, "collectedHouseToAndroid", "504", "0");
		page(b, "favoriteBrokerToAndroid", "2", "0");
		page(b, "shieldHouseToAndroid", "504", "0");
		shadowOf(menu()).clickOnItem(1);
		page(b, "selectBrokerToAndroid", "2");
		shadowOf(menu()).clickOnItem(1);
		// Four logged-out actions each started LoginActivity for result with request code 4; they
		// are read back in order, and the collect attempt stored nothing.
		for (int i = 0; i < 4; i++) {
			IntentForResult login = shadowOf(b).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
			assertEquals(4, login.requestCode);
		}
		assertFalse(listed(standin, "favorite_houses", "504"));

		standin.loginOwner();
		// Pausing and resuming after login lets the page pick up the new login before the action
		// is retried.
		page.pause().resume();
		page(b, "collectedHouseToAndroid", "504", "0");
		// After collecting, the page is told the new state through appCallFunc(1).
		awaitLoaded(standin, b, "javascript:appCallFunc(1)");
		assertTrue(listed(standin, "favorite_houses", "504"));
	}

	private static ImageView findImage(ViewGroup group) {
		// Searches depth-first in child order; the first ImageView wins, and null means the tree
		// has none.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ImageView) {
				return (ImageView) child;
			}
			ImageView inside = child instanceof ViewGroup ? findImage((ViewGroup) child) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}
}
