/*
 * Robolectric tests drive BrowserActivity through its WebView without loading anything: they read
 * the last URL from the shadow WebView, call the installed WebViewClient and WebChromeClient
 * directly, and reach the page-side "wst" interface by reflection. Helpers open the screens as the
 * app does: the second-hand list from the home tab, a house page from a target=blank link on that
 * list, and a broker page from a FilterAgentActivity row started for result. The Standin rule
 * supplies login state, server data and `await`, which polls until an asynchronous reply has
 * landed. loginOwner has to run before a page is built, because the uid is added to the URL when
 * the page opens.
 */
package com.calmero.howonder_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmero.howonder_app.activity.BrowserActivity;
import com.calmero.howonder_app.activity.FilterAgentActivity;
import com.calmero.howonder_app.activity.LoginActivity;
import com.calmero.howonder_app.activity.MainActivity;
import com.google.gson.JsonPrimitive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** 网页（BrowserActivity）：打开与搜索、链接、收藏、被拒的请求；页面一侧由测试经 "wst" 调用。菜单等见 BrowserMenuTest。 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	/**
	 * JUnit builds a new test instance for each test, so every test starts with its own Standin.
	 */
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
		// The activity takes the title from the view passed to onPageFinished. This throwaway
		// WebView subclass therefore reports the chosen title, which the real, never-loading
		// WebView could not.
		client(b).onPageFinished(new WebView(b) {
			@Override
			public String getTitle() {
				return title;
			}
		}, url);
	}

	/** The page calls window.wst.method(args), on the WebView's bridge thread as on a device. */
	static void page(BrowserActivity b, String method, String... args) throws Exception {
		// The interface is looked up by its registered name. Methods are matched by name and by
		// the number of String arguments.
		Object wst = shadowOf(web(b)).getJavascriptInterface("wst");
		for (Method m : wst.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				// Lets invoke succeed even when the interface's own class is not public.
				m.setAccessible(true);
				Exception[] thrown = new Exception[1];
				// The call runs off the main thread, as a JavaScript bridge call does on a device.
				// Code that must post its UI work to the main thread is exercised the same way.
				Thread bridge = new Thread(() -> {
					try {
						m.invoke(wst, (Object[]) args);
					} catch (Exception e) {
						// A lambda cannot throw the checked exceptions of invoke, so the exception
						// is kept here and rethrown on the test thread after join.
						thrown[0] = e;
					}
				});
				bridge.start();
				bridge.join();
				if (thrown[0] != null) {
					throw thrown[0];
				}
				// Runs whatever the bridge call posted to the main looper before the helper
				// returns.
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	static BrowserActivity open(Intent intent) {
		// setup drives create, start and resume, so the WebView has its clients and first URL when
		// this returns.
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
	}

	/** The 二手房 list page, opened from the home tab. */
	static BrowserActivity listPage() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.ershoufang_item).performClick();
		// The intent is the one the home-tab click started, so the page opens with exactly the url
		// and type extras the app sets.
		return open(shadowOf(main).getNextStartedActivity());
	}

	/** A house page opened from a link of the 二手房 list. */
	static BrowserActivity housePage(String id) {
		BrowserActivity list = listPage();
		// A target=blank link is not loaded in place; the list page starts a new BrowserActivity,
		// whose intent is taken next.
		client(list).shouldOverrideUrlLoading(web(list), "http://house-site.example/ershou/" + id + "?target=blank");
		return open(shadowOf(list).getNextStartedActivity());
	}

	static FilterAgentActivity brokers(Standin standin) {
		FilterAgentActivity filter = Robolectric.setupActivity(FilterAgentActivity.class);
		// Waits until the broker adapter holds more than ten items, so the first page has arrived
		// and row indexes are valid.
		standin.await("the brokers", () -> list(filter).getAdapter().getCount() > 10);
		return filter;
	}

	static ListView list(FilterAgentActivity f) {
		return (ListView) f.findViewById(R.id.recommand_agent_listView_normal);
	}

	static View row(FilterAgentActivity f, int i) {
		// This adapter's positions count the list's header views, so the row index is shifted past
		// them.
		return list(f).getAdapter().getView(list(f).getHeaderViewsCount() + i, null, list(f));
	}

	/** Taps the broker row: its page opens (type 5, for result 3). */
	static BrowserActivity brokerPage(FilterAgentActivity f, int i) {
		row(f, i).findViewById(R.id.agent_layout_2).performClick();
		IntentForResult opened = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(3, opened.requestCode);
		// A start for result is also recorded among plain started activities; this drops that
		// duplicate so later checks see only new starts.
		shadowOf(f).getNextStartedActivity();
		return open(opened.intent);
	}

	static void awaitLoaded(Standin standin, BrowserActivity b, String url) {
		// Favourite replies arrive asynchronously, and the activity answers the page by loading a
		// javascript: URL, so the test waits for that exact URL.
		standin.await(url, () -> url.equals(loaded(b)));
	}

	static boolean listed(Standin standin, String key, String id) {
		// Favourites are kept per user; the array under "1" matches the uid=1 that the owner's
		// page URLs carry.
		return standin.server.data.getAsJsonObject(key).getAsJsonArray("1").contains(new JsonPrimitive(id));
	}

	static AlertDialog menu() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void openingAPageWithUidSearchAndTitle() {
		// 未登录：地址没有查询串，搜索词以 ? 接上
		BrowserActivity loggedOut = listPage();
		EditText out = (EditText) loggedOut.findViewById(R.id.search_house);
		out.setText("星海湾");
		out.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("http://house-site.example/ershou?keywords=星海湾", loaded(loggedOut));

		standin.loginOwner();
		BrowserActivity b = listPage();
		// Once logged in, the page opens with uid=1 in its query, and a search keyword is then
		// joined with &.
		assertEquals("http://house-site.example/ershou?uid=1", loaded(b));
		assertEquals(View.VISIBLE, b.findViewById(R.id.search_house_ll).getVisibility());
		EditText search = (EditText) b.findViewById(R.id.search_house);
		search.setText("天津街");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("http://house-site.example/ershou?uid=1&keywords=天津街", loaded(b));
		// Clearing the text reloads the page without a keyword, with no search action needed.
		search.setText("");
		assertEquals("http://house-site.example/ershou?uid=1", loaded(b));
		// The finished page's title becomes the header, and this page type keeps the header menu
		// hidden.
		finished(b, loaded(b), "二手房");
		assertEquals("二手房", ((TextView) b.findViewById(R.id.header_text)).getText().toString());
		assertEquals(View.GONE, b.findViewById(R.id.header_menu).getVisibility());

		// 网页的 alert、confirm 以 toast 显示内容，并回应页面，页面的脚本接着运行
		WebChromeClient chrome = shadowOf(web(b)).getWebChromeClient();
		// Each flag is set by the reply callback of its JsResult, proving the activity answered
		// both the alert and the confirm.
		boolean[] answered = new boolean[2];
		chrome.onJsAlert(web(b), loaded(b), "已加入对比", new JsResult(r -> answered[0] = true));
		assertEquals("已加入对比", ShadowToast.getTextOfLatestToast());
		chrome.onJsConfirm(web(b), loaded(b), "确定清空搜索记录吗？", new JsResult(r -> answered[1] = true));
		assertEquals("确定清空搜索记录吗？", ShadowToast.getTextOfLatestToast());
		assertTrue(answered[0] && answered[1]);

		// Opened with no url extra, the activity shows the invalid-url toast instead of loading.
		Robolectric.buildActivity(BrowserActivity.class).setup();
		assertEquals("无效url", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksCallOpenPagesAndLogInBackToTheBroker() {
		BrowserActivity b = brokerPage(brokers(standin), 1);
		assertEquals("http://site.example/broker?id=2", loaded(b));
		finished(b, loaded(b), "张丽娜的店铺");

		// A tel: link is intercepted, returning true, and only dials after the confirmation
		// dialog's positive button.
		assertTrue(client(b).shouldOverrideUrlLoading(web(b), "tel:15841100074"));
		AlertDialog call = menu();
		assertEquals("确认拨打tel:15841100074", shadowOf(call).getMessage().toString());
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted, so the call intent has been started before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:15841100074", dial.getDataString());

		client(b).shouldOverrideUrlLoading(web(b), "http://house-site.example/ershou/504?target=blank");
		Intent page = shadowOf(b).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://house-site.example/ershou/504?target=blank", page.getStringExtra("url"));
		// A target=blank link from a broker page opens a new BrowserActivity with type 2, not in
		// place.
		assertEquals(2, page.getIntExtra("type", 0));

		// 本站的链接在本页打开；外站的交给系统浏览器，不在有 wst 接口的网页里打开
		assertFalse(client(b).shouldOverrideUrlLoading(web(b), "http://site.example/broker?id=3"));
		for (String other : new String[] { "http://other.example/news", "http://other.example/news?target=blank" }) {
			assertTrue(client(b).shouldOverrideUrlLoading(web(b), other));
			Intent outside = shadowOf(b).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, outside.getAction());
			assertEquals(other, outside.getDataString());
		}

		// Both the building link and the login link start LoginActivity for result 3, carrying the
		// broker id 2 in extra "b". The loop pops both starts and keeps the last.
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
		// Handing the login result back reloads the broker page with the new uid added to its
		// query.
		shadowOf(b).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("http://site.example/broker?id=2&uid=1", loaded(b));
	}

	@Test
	public void favouriteHouseAndBroker() throws Exception {
		standin.loginOwner();
		BrowserActivity house = housePage("504");
		assertEquals("http://house-site.example/ershou/504?target=blank&uid=1", loaded(house));
		// The last argument selects the action: "0" adds a favourite and "1" removes it. The page
		// is told the new state through appCallFunc(1) or appCallFunc(0).
		page(house, "collectedHouseToAndroid", "504", "0");
		awaitLoaded(standin, house, "javascript:appCallFunc(1)");
		assertTrue(listed(standin, "favorite_houses", "504"));
		page(house, "collectedHouseToAndroid", "504", "1");
		awaitLoaded(standin, house, "javascript:appCallFunc(0)");
		assertFalse(listed(standin, "favorite_houses", "504"));

		BrowserActivity broker = brokerPage(brokers(standin), 1);
		page(broker, "favoriteBrokerToAndroid", "2", "0");
		// Broker favourites also toast the outcome before the javascript: answer is loaded.
		assertEquals("收藏成功！", standin.awaitToast());
		assertEquals("javascript:appCallFunc(1)", loaded(broker));
		assertTrue(listed(standin, "favorite_brokers", "2"));
		page(broker, "favoriteBrokerToAndroid", "2", "1");
		assertEquals("取消收藏成功！", standin.awaitToast());
		assertEquals("javascript:appCallFunc(0)", loaded(broker));
		assertFalse(listed(standin, "favorite_brokers", "2"));
	}

	@Test
	public void refusedRequestsShowTheReplyAndLeaveThePage() throws Exception {
		standin.loginOwner();
		BrowserActivity b = housePage("501");
		String before = loaded(b);
		// Each request is refused by the server, and the reply message is toasted.
		page(b, "collectedHouseToAndroid", "501", "0");
		assertTrue(standin.awaitToast().contains("您已收藏过该房源"));
		page(b, "favoriteBrokerToAndroid", "3", "1");
		assertTrue(standin.awaitToast().contains("该经纪人不在列表中"));
		page(b, "shieldHouseToAndroid", "503", "0");
		// Shielding asks through a menu first; item 1 confirms the request.
		shadowOf(menu()).clickOnItem(1);
		assertTrue(standin.awaitToast().contains("该房源已屏蔽"));
		// After refusals no javascript: answer is loaded, so the page URL stays as it was.
		assertEquals(before, loaded(b));
	}
}
