package com.calmero.howonder_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmero.howonder_app.activity.BrokerListActivity;
import com.calmero.howonder_app.activity.BrowserActivity;
import com.calmero.howonder_app.activity.ErweimaActivity;
import com.calmero.howonder_app.activity.FilterAgentActivity;
import com.calmero.howonder_app.activity.HouseCollectionActivty;
import com.calmero.howonder_app.activity.LoginActivity;
import com.calmero.howonder_app.activity.MainActivity;
import com.google.gson.JsonPrimitive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** 网页（BrowserActivity）：打开、链接、收藏、菜单与屏蔽、分享、经纪人页把状态带回列表。 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	@Rule
	public Standin standin = new Standin();

	static WebView web(BrowserActivity b) {
		return (WebView) b.findViewById(R.id.wv);
	}

	static String loaded(BrowserActivity b) {
		return shadowOf(web(b)).getLastLoadedUrl();
	}

	static WebViewClient client(BrowserActivity b) {
		return shadowOf(web(b)).getWebViewClient();
	}

	/** The page finished loading url with that title (the WebView here loads nothing). */
	static void finished(BrowserActivity b, String url, String title) {
		client(b).onPageFinished(new WebView(b) {
			@Override
			public String getTitle() {
				return title;
			}
		}, url);
	}

	/** The page calls window.wst.method(args). */
	static void page(BrowserActivity b, String method, String... args) throws Exception {
		Object wst = shadowOf(web(b)).getJavascriptInterface("wst");
		for (Method m : wst.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				m.invoke(wst, (Object[]) args);
			}
		}
	}

	static BrowserActivity open(Intent intent) {
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
	}

	/** The 二手房 list page, opened from the home tab. */
	static BrowserActivity listPage() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.ershoufang_item).performClick();
		return open(shadowOf(main).getNextStartedActivity());
	}

	/** A house page opened from a link of the 二手房 list. */
	static BrowserActivity housePage(String id) {
		BrowserActivity list = listPage();
		client(list).shouldOverrideUrlLoading(web(list), "http://house-site.example/ershou/" + id + "?target=blank");
		return open(shadowOf(list).getNextStartedActivity());
	}

	FilterAgentActivity brokers() {
		FilterAgentActivity filter = Robolectric.setupActivity(FilterAgentActivity.class);
		standin.await("the brokers", () -> list(filter).getAdapter().getCount() > 10);
		return filter;
	}

	static ListView list(FilterAgentActivity f) {
		return (ListView) f.findViewById(R.id.recommand_agent_listView_normal);
	}

	static View row(FilterAgentActivity f, int i) {
		return list(f).getAdapter().getView(list(f).getHeaderViewsCount() + i, null, list(f));
	}

	/** Taps the broker row: its page opens (type 5, for result 3). */
	static BrowserActivity brokerPage(FilterAgentActivity f, int i) {
		row(f, i).findViewById(R.id.agent_layout_2).performClick();
		IntentForResult opened = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(3, opened.requestCode);
		shadowOf(f).getNextStartedActivity();
		return open(opened.intent);
	}

	void awaitLoaded(BrowserActivity b, String url) {
		standin.await(url, () -> url.equals(loaded(b)));
	}

	boolean listed(String key, String id) {
		return standin.server.data.getAsJsonObject(key).getAsJsonArray("1").contains(new JsonPrimitive(id));
	}

	static AlertDialog menu() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void openingAPageWithUidSearchAndTitle() {
		standin.loginOwner();
		BrowserActivity b = listPage();
		assertEquals("http://house-site.example/ershou?uid=1", loaded(b));
		assertEquals(View.VISIBLE, b.findViewById(R.id.search_house_ll).getVisibility());
		EditText search = (EditText) b.findViewById(R.id.search_house);
		search.setText("天津街");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("http://house-site.example/ershou?uid=1&keywords=天津街", loaded(b));
		search.setText("");
		assertEquals("http://house-site.example/ershou?uid=1", loaded(b));
		finished(b, loaded(b), "二手房");
		assertEquals("二手房", ((TextView) b.findViewById(R.id.header_text)).getText().toString());
		assertEquals(View.GONE, b.findViewById(R.id.header_menu).getVisibility());

		Robolectric.buildActivity(BrowserActivity.class).setup();
		assertEquals("无效url", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksCallOpenPagesAndLogInBackToTheBroker() {
		BrowserActivity b = brokerPage(brokers(), 1);
		assertEquals("http://site.example/broker?id=2", loaded(b));
		finished(b, loaded(b), "张丽娜的店铺");

		assertTrue(client(b).shouldOverrideUrlLoading(web(b), "tel:15841100074"));
		AlertDialog call = menu();
		assertEquals("确认拨打tel:15841100074", shadowOf(call).getMessage().toString());
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:15841100074", dial.getDataString());

		client(b).shouldOverrideUrlLoading(web(b), "http://house-site.example/ershou/504?target=blank");
		Intent page = shadowOf(b).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://house-site.example/ershou/504?target=blank", page.getStringExtra("url"));
		assertEquals(2, page.getIntExtra("type", 0));

		client(b).shouldOverrideUrlLoading(web(b), "http://site.example/broker/relbuild?id=2");
		client(b).shouldOverrideUrlLoading(web(b), "http://site.example/user/login?&target=blank");
		IntentForResult toLogin = null;
		for (int i = 0; i < 2; i++) {
			toLogin = shadowOf(b).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
			assertEquals(3, toLogin.requestCode);
			assertEquals("2", toLogin.intent.getStringExtra("b"));
		}

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
		login.findViewById(R.id.common_login_TextView).performClick();
		((EditText) login.findViewById(R.id.input_phoneNum)).setText("13800000001");
		((EditText) login.findViewById(R.id.sign_checkNum5)).setText("123456");
		login.findViewById(R.id.user_submit).performClick();
		standin.await("the login", login::isFinishing);
		shadowOf(b).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("http://site.example/broker?id=2&uid=1", loaded(b));
	}

	@Test
	public void favouriteHouseAndBroker() throws Exception {
		standin.loginOwner();
		BrowserActivity house = housePage("504");
		assertEquals("http://house-site.example/ershou/504?target=blank&uid=1", loaded(house));
		page(house, "collectedHouseToAndroid", "504", "0");
		awaitLoaded(house, "javascript:appCallFunc(1)");
		assertTrue(listed("favorite_houses", "504"));
		page(house, "collectedHouseToAndroid", "504", "1");
		awaitLoaded(house, "javascript:appCallFunc(0)");
		assertFalse(listed("favorite_houses", "504"));

		BrowserActivity broker = brokerPage(brokers(), 1);
		page(broker, "favoriteBrokerToAndroid", "2", "0");
		assertEquals("收藏成功！", standin.awaitToast());
		assertEquals("javascript:appCallFunc(1)", loaded(broker));
		assertTrue(listed("favorite_brokers", "2"));
		page(broker, "favoriteBrokerToAndroid", "2", "1");
		assertEquals("取消收藏成功！", standin.awaitToast());
		assertEquals("javascript:appCallFunc(0)", loaded(broker));
		assertFalse(listed("favorite_brokers", "2"));
	}

	@Test
	public void menusShieldShareAndShowTheViewingCode() throws Exception {
		standin.loginOwner();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseCollectionActivty.class);
		HouseCollectionActivty shielded = Robolectric.buildActivity(HouseCollectionActivty.class,
				intent.putExtra("type", 2)).setup().get();
		ListView houses = (ListView) shielded.findViewById(R.id.house_collection_listview);
		standin.await("the shielded houses", () -> houses.getVisibility() == View.VISIBLE);
		shadowOf(houses).performItemClick(0);
		BrowserActivity b = open(shadowOf(shielded).getNextStartedActivity());
		finished(b, loaded(b), "二手房详情");
		View header = b.findViewById(R.id.header_menu);
		assertEquals(View.VISIBLE, header.getVisibility());

		header.performClick();
		assertEquals("javascript:appCallFuncSendData()", loaded(b));
		page(b, "shieldHouseToAndroid", "503", "1");
		assertArrayEquals(new String[] { "分享转发", "取消屏蔽房源", "带看码" }, shadowOf(menu()).getItems());
		shadowOf(menu()).clickOnItem(1);
		assertEquals("取消屏蔽成功！", standin.awaitToast());
		assertFalse(listed("shield_houses", "503"));
		page(b, "shieldHouseToAndroid", "503", "0");
		assertEquals("屏蔽房源", shadowOf(menu()).getItems()[1]);
		shadowOf(menu()).clickOnItem(1);
		assertEquals("屏蔽成功！", standin.awaitToast());
		assertTrue(listed("shield_houses", "503"));
		page(b, "shieldHouseToAndroid", "503", "1");
		shadowOf(menu()).clickOnItem(2);
		Intent code = shadowOf(b).getNextStartedActivity();
		assertEquals(ErweimaActivity.class.getName(), code.getComponent().getClassName());
		assertEquals("http://house-site.example/ershou/503?uid=1", code.getStringExtra("url"));
		page(b, "shieldHouseToAndroid", "503", "1");
		shadowOf(menu()).clickOnItem(0);
		assertEquals("javascript:appCallFuncForShare()", loaded(b));

		BrowserActivity broker = brokerPage(brokers(), 2);
		page(broker, "selectBrokerToAndroid", "3");
		assertArrayEquals(new String[] { "分享转发", "屏蔽经纪人" }, shadowOf(menu()).getItems());
		shadowOf(menu()).clickOnItem(1);
		assertEquals("屏蔽成功！", standin.awaitToast());
		assertTrue(listed("shield_brokers", "3"));
		page(broker, "selectBrokerToAndroid", "3");
		shadowOf(menu()).clickOnItem(1);
		assertEquals("取消屏蔽成功！", standin.awaitToast());
		assertFalse(listed("shield_brokers", "3"));
	}

	@Test
	public void sharingGoesThroughThePopup() throws Exception {
		standin.loginOwner();
		BrowserActivity b = housePage("501");
		page(b, "share", "天津街小区 2室1厅 102万", "/img/501.png", "");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(0.7f, b.getWindow().getAttributes().alpha, 0.01);

		popup.getContentView().findViewById(R.id.wechat).performClick();
		assertEquals("分享成功", standin.awaitToast());
		Intent chooser = shadowOf(b).getNextStartedActivity();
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
		standin.await("the brokers", () -> list(filter).getAdapter().getCount() > 10);
		assertFalse(row(filter, 1).findViewById(R.id.choose_agent_text).isShown());

		BrowserActivity b = brokerPage(filter, 1);
		page(b, "favoriteBrokerToAndroid", "2", "0");
		assertEquals("收藏成功！", standin.awaitToast());
		b.findViewById(R.id.header_back).performClick();
		assertTrue(b.isFinishing());
		shadowOf(filter).receiveResult(b.getIntent(), shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		assertEquals(View.VISIBLE, row(filter, 1).findViewById(R.id.choose_agent_text).getVisibility());

		// 刘志强 已收藏：页面带回收到的收藏状态，屏蔽后从列表里消失
		b = brokerPage(filter, 0);
		page(b, "selectBrokerToAndroid", "1");
		shadowOf(menu()).clickOnItem(1);
		assertEquals("屏蔽成功！", standin.awaitToast());
		b.findViewById(R.id.header_back).performClick();
		Intent back = shadowOf(b).getResultIntent();
		assertEquals(3, shadowOf(b).getResultCode());
		assertEquals("1", back.getStringExtra("favorite_broker_state"));
		assertEquals("1", back.getStringExtra("shield_broker_state"));
		shadowOf(filter).receiveResult(b.getIntent(), 3, back);
		assertEquals("张丽娜", ((TextView) row(filter, 0).findViewById(R.id.agent_name)).getText().toString());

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
		for (int i = 0; i < 4; i++) {
			IntentForResult login = shadowOf(b).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
			assertEquals(4, login.requestCode);
		}
		assertFalse(listed("favorite_houses", "504"));

		standin.loginOwner();
		page.pause().resume();
		page(b, "collectedHouseToAndroid", "504", "0");
		awaitLoaded(b, "javascript:appCallFunc(1)");
		assertTrue(listed("favorite_houses", "504"));
	}

	@Test
	public void refusedRequestsShowTheReplyAndLeaveThePage() throws Exception {
		standin.loginOwner();
		BrowserActivity b = housePage("501");
		String before = loaded(b);
		page(b, "collectedHouseToAndroid", "501", "0");
		assertTrue(standin.awaitToast().contains("您已收藏过该房源"));
		page(b, "favoriteBrokerToAndroid", "3", "1");
		assertTrue(standin.awaitToast().contains("该经纪人不在列表中"));
		page(b, "shieldHouseToAndroid", "503", "0");
		shadowOf(menu()).clickOnItem(1);
		assertTrue(standin.awaitToast().contains("该房源已屏蔽"));
		assertEquals(before, loaded(b));
	}
}
