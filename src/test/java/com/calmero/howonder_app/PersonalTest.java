/*
 * Tests the personal tab of MainActivity, the profile screen and the avatar change, and holds the
 * static helpers that ModifyProfileTest also imports. openTab builds MainActivity, taps the tab
 * and idles the main looper; open clicks a view and builds the activity from the intent it
 * started; openProfile and text build on these. The tests cover the logged-out tab and its refresh
 * after login, duplicate and failing reloads, the intents of the menu rows, logout, and a cropped
 * avatar going from upload to display. Native graphics mode gives bitmaps real pixels, which the
 * avatar's colour check needs.
 */
package com.calmero.howonder_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmero.howonder_app.activity.BrokerListActivity;
import com.calmero.howonder_app.activity.HouseCollectionActivty;
import com.calmero.howonder_app.activity.LoginActivity;
import com.calmero.howonder_app.activity.MainActivity;
import com.calmero.howonder_app.activity.MyHouseResourceActivity;
import com.calmero.howonder_app.activity.PersonalMaterialActivity;
import com.calmero.howonder_app.activity.SettingActivity;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.fragment.PersonalFragment;
import com.calmero.howonder_app.net.ApiClient2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.TimerTask;

/** 个人页（MainActivity 的"我的"标签）、个人资料与头像。 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalTest {

	@Rule
	public Standin standin = new Standin();

	/**
	 * Used to adjust stored values before the tab opens and to check what logout cleared and what
	 * the avatar upload saved.
	 */
	private final AppConfig config = AppConfig.getAppConfig(RuntimeEnvironment.getApplication());

	/** Starts the app and taps the footer's 我的. */
	static ActivityController<MainActivity> openTab() {
		// setup() runs create, start and resume, so the footer exists before it is clicked.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.personal_layout).performClick();
		// Idling runs whatever the tab switch posted to the main looper, so callers see the tab's
		// views at once.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps a view and starts the activity it asked for. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
		from.findViewById(viewId).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Asserting the component class first also makes the unchecked cast below match the
		// returned activity.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Built from the started intent, so the new activity gets the extras the click put into
		// it.
		return (T) Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The personal tab, then the profile from its header row. */
	static PersonalMaterialActivity openProfile(MainActivity main) {
		return open(main, R.id.user_portrait_rl, PersonalMaterialActivity.class);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutTabOpensLoginAndRefreshesAfterIt() {
		// Logged out, the phone line reads as the login/register prompt, with one red span over
		// its register part, and the tab strip is hidden while the footer shows.
		MainActivity main = openTab().get();
		TextView phone = (TextView) main.findViewById(R.id.user_phoneNumber);
		assertEquals("登录/注册", phone.getText().toString());
		// The span is looked up over the first five characters, the whole prompt.
		ForegroundColorSpan red = ((Spanned) phone.getText()).getSpans(0, 5, ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, red.getForegroundColor());
		assertEquals("注册", phone.getText().subSequence(((Spanned) phone.getText()).getSpanStart(red),
				((Spanned) phone.getText()).getSpanEnd(red)).toString());
		assertEquals("未登录", text(main, R.id.head_login_tip));
		assertEquals(View.GONE, main.findViewById(R.id.personal_tab).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_foot).getVisibility());

		// 未登录时点任何一行都去登录；用密码登录业主
		LoginActivity login = open(main, R.id.collect_house_resource_layout, LoginActivity.class);
		login.findViewById(R.id.common_login_TextView).performClick();
		((EditText) login.findViewById(R.id.input_phoneNum)).setText("13800000001");
		((EditText) login.findViewById(R.id.sign_checkNum5)).setText("123456");
		login.findViewById(R.id.user_submit).performClick();
		standin.await("the login", login::isFinishing);

		// 登录发出的 PERSONAL_ACTION 刷新个人页：业主显示页签和自己的房源
		ListView list = (ListView) main.findViewById(R.id.house_collection_listview);
		int houses = standin.server.list("houses").size();
		standin.await("the owner's houses", () -> list.getAdapter().getCount() == houses);
		assertEquals("13800000001", phone.getText().toString());
		assertEquals(Color.BLACK, phone.getCurrentTextColor());
		assertEquals("王建国", text(main, R.id.head_login_tip));
		assertEquals(View.VISIBLE, main.findViewById(R.id.personal_tab).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mine_foot).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(standin.server.find("houses", "11").get("project").getAsString(),
				((TextView) row.findViewById(R.id.house_Name)).getText().toString());
	}

	/** Progress overlays that the tab's house requests laid over the window and still show. */
	private static int loading(MainActivity main) {
		// Child 0 of the content frame is the activity's own layout, so only later children count,
		// e.g. the layout plus two visible overlays gives 2.
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
		int shown = 0;
		for (int i = 1; i < content.getChildCount(); i++) {
			shown += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void reloadsKeepOneRowPerHouseAndTheTimerStopsWithTheApp() throws Exception {
		standin.loginOwner();
		ActivityController<MainActivity> app = openTab();
		MainActivity main = app.get();
		ListView list = (ListView) main.findViewById(R.id.house_collection_listview);
		int houses = standin.server.list("houses").size();
		// 两次广播（如登录后又改了资料）：两次刷新同时在路上，每套房仍只列一次
		main.sendBroadcast(new Intent(PersonalFragment.PERSONAL_ACTION));
		main.sendBroadcast(new Intent(PersonalFragment.PERSONAL_ACTION));
		// Waiting for zero overlays as well as a non-empty list makes sure the second reply has
		// arrived too.
		standin.await("both replies", () -> list.getAdapter().getCount() > 0 && loading(main) == 0);
		assertEquals(houses, list.getAdapter().getCount());

		// 刷新失败：列表留着这些房源
		ApiClient2.baseUrl = "http://127.0.0.1:1/";
		main.findViewById(R.id.take_look_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		standin.await("the failed reload", () -> loading(main) == 0);
		assertEquals(houses, list.getAdapter().getCount());
		// Both the adapter count and the ListView's own count must still match, so a failure
		// neither clears nor desyncs the list.
		assertEquals(houses, list.getCount());

		// 关掉应用：本页的倒计时任务不再留在共用的定时器上
		Field task = PersonalFragment.class.getDeclaredField("timerTask");
		task.setAccessible(true);
		TimerTask tick = (TimerTask) task.get(main.getSupportFragmentManager().findFragmentById(R.id.content));
		app.pause().stop().destroy();
		// TimerTask.cancel returns false once a task is already cancelled, so destroying the app
		// must have cancelled it.
		assertFalse(tick.cancel());
	}

	@Test
	public void menuRowsOpenTheirScreens() {
		standin.loginOwner();
		// An empty name makes the header tip ask the user to complete their profile instead of
		// showing a name.
		config.set("name", "");
		MainActivity main = openTab().get();
		assertEquals("13800000001", text(main, R.id.user_phoneNumber));
		assertEquals("完善个人信息", text(main, R.id.head_login_tip));

		// Each row: view id, expected activity, and expected "type" extra, where -1 means no extra
		// since that is the default passed to getIntExtra.
		Object[][] rows = { { R.id.user_portrait_rl, PersonalMaterialActivity.class, -1 },
				{ R.id.personal_header_setting, SettingActivity.class, -1 },
				{ R.id.text_pingjia, HouseCollectionActivty.class, 8 },
				{ R.id.my_house_resource, MyHouseResourceActivity.class, -1 },
				{ R.id.collect_house_resource_layout, HouseCollectionActivty.class, 1 },
				{ R.id.mask_layout, HouseCollectionActivty.class, 2 },
				{ R.id.house_looked_rl, HouseCollectionActivty.class, 3 },
				{ R.id.house_order_rl, HouseCollectionActivty.class, 4 },
				{ R.id.agent_colloct, BrokerListActivity.class, 2 },
				{ R.id.agent_close, BrokerListActivity.class, 4 },
				{ R.id.agent_contact, BrokerListActivity.class, 6 } };
		for (Object[] row : rows) {
			main.findViewById((Integer) row[0]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
			assertEquals(row[2], intent.getIntExtra("type", -1));
		}
		// The points row starts no screen.
		main.findViewById(R.id.text_jifen).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void profileShowsTheStoredUserAndLogoutClearsIt() {
		standin.loginOwner();
		ActivityController<MainActivity> main = openTab();
		PersonalMaterialActivity profile = openProfile(main.get());
		assertEquals("王建国", text(profile, R.id.username));
		assertEquals("男", text(profile, R.id.sex_content));
		assertEquals("13800000001", text(profile, R.id.phone_content));
		assertEquals("修改", text(profile, R.id.account_content));

		// The profile's submit button logs out: the screen finishes and the five user keys are
		// cleared, while mobile and the owner flag stay.
		profile.findViewById(R.id.user_submit).performClick();
		assertTrue(profile.isFinishing());
		for (String key : new String[] { "userid", "gender", "hasPwd", "name", "avatar" }) {
			assertNull(key, config.get(key));
		}
		assertEquals("13800000001", config.get("mobile"));
		assertEquals("1", config.get("owner"));

		// Pausing and resuming the tab makes it read the cleared config again and show the
		// logged-out texts.
		main.pause().resume();
		assertEquals("登录/注册", text(main.get(), R.id.user_phoneNumber));
		assertEquals("未登录", text(main.get(), R.id.head_login_tip));
	}

	@Test
	public void croppedAvatarIsUploadedServedAndShownOnTheTab() throws Exception {
		standin.loginOwner();
		MainActivity main = openTab().get();
		PersonalMaterialActivity profile = openProfile(main);

		// The portrait row offers camera or gallery; item 1 starts a JPEG gallery pick.
		profile.findViewById(R.id.portrait_tip_rl).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "拍照", "从相册选择" }, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(1);
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/jpeg", pick.getType());

		// 相册返回图片，再由裁剪返回 300×300 的图（放在 "data" 里）
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(300, crop.getIntExtra("outputX", 0));
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// 成功后广播让个人页也刷新（业主的房源列表会再弹"请稍等！"）
		standin.await("设置成功！", () -> ShadowToast.showedToast("设置成功！"));
		ShadowToast.reset();

		// The bytes saved in the app's files directory must be exactly the bytes the server
		// stored, and the config keeps the server base URL plus the stored path.
		byte[] saved = Files.readAllBytes(new File(profile.getFilesDir(), "header_img.jpg").toPath());
		assertArrayEquals(saved, standin.server.images.get("img/avatar_1_1.jpg"));
		assertEquals("img/avatar_1_1.jpg", standin.server.find("users", "1").get("avatar").getAsString());
		assertEquals(standin.server.baseUrl() + "img/avatar_1_1.jpg", config.get("avatar"));

		// 个人页收到广播后从服务器取回头像
		ImageView portrait = (ImageView) main.findViewById(R.id.user_portrait);
		// The tab reloads the avatar from the server after the broadcast, so this waits for a
		// 300-pixel-wide bitmap.
		standin.await("the served avatar", () -> {
			Drawable d = portrait.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 300;
		});
		int pixel = ((BitmapDrawable) portrait.getDrawable()).getBitmap().getPixel(150, 150);
		// A range check and not an exact colour, since the JPEG round trip can shift the red
		// slightly.
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);

		// 图片存不下时不上传
		File filesDir = profile.getFilesDir();
		new File(filesDir, "header_img.jpg").delete();
		filesDir.delete();
		assertTrue(filesDir.createNewFile());
		// Called directly with request code 3 and a bitmap in "data"; saving fails, so a toast
		// shows, no file is written and nothing is uploaded.
		profile.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals("文件不存在", standin.awaitToast());
		assertFalse(new File(filesDir, "header_img.jpg").exists());
	}
}
