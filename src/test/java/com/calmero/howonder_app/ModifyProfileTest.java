/*
 * Tests that ModifyNameActivity, opened from each row of the owner's profile, changes the name,
 * gender, mobile number and password. Before each test the owner is logged in and the profile is
 * opened with the static helpers from PersonalTest. Each edit goes through submitDone, which waits
 * for the success toast, checks that the screen finished and that a PERSONAL_ACTION broadcast went
 * out. Every edit is then checked in three places: the AppConfig value, the server's record for
 * user "1", and the text on the same profile screen.
 */
package com.calmero.howonder_app;

import static com.calmero.howonder_app.PersonalTest.open;
import static com.calmero.howonder_app.PersonalTest.openProfile;
import static com.calmero.howonder_app.PersonalTest.openTab;
import static com.calmero.howonder_app.PersonalTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.calmero.howonder_app.activity.ModifyNameActivity;
import com.calmero.howonder_app.activity.PersonalMaterialActivity;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.util.MD5;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 个人资料里各行打开的 ModifyNameActivity：姓名、性别、手机号、密码。 */
@RunWith(RobolectricTestRunner.class)
public class ModifyProfileTest {

	/**
	 * JUnit builds a new Standin for every test method because the rule is an instance field, so
	 * server data changed by one test does not reach the next.
	 */
	@Rule
	public Standin standin = new Standin();

	/**
	 * Stored user values such as name, gender, mobile and hasPwd are read here, and set here when
	 * the password test needs a passwordless account.
	 */
	private final AppConfig config = AppConfig.getAppConfig(RuntimeEnvironment.getApplication());
	/**
	 * Kept for the whole test, so later rows open from the same screen and its text checks see the
	 * refresh that each submit's broadcast causes.
	 */
	private PersonalMaterialActivity profile;

	@Before
	public void openProfileOfOwner() {
		// Login has to come before the tab opens, or the tab and profile would show the logged-out
		// state.
		standin.loginOwner();
		// get() unwraps the controller; openProfile taps the tab's header row and builds the
		// started profile activity.
		profile = openProfile(openTab().get());
	}

	/**
	 * The started intent is asserted to name ModifyNameActivity, so a row that opens another
	 * screen fails here and not at a later cast.
	 */
	private ModifyNameActivity modify(int rowId) {
		return open(profile, rowId, ModifyNameActivity.class);
	}

	private static void type(ModifyNameActivity m, int id, String text) {
		((EditText) m.findViewById(id)).setText(text);
	}

	/**
	 * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
	 */
	private static boolean shown(ModifyNameActivity m, int id) {
		return m.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Submits and waits for the screen's final success. */
	private void submitDone(ModifyNameActivity m) {
		// Clearing earlier broadcasts, including those from login or a previous submit, means the
		// check below only passes if this submit sent PERSONAL_ACTION.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		// Every mode of the screen uses this one submit button, even though its id names the phone
		// form.
		m.findViewById(R.id.submit_modify_phoneNum).performClick();
		// The toast is reset once seen, so a later showedToast or awaitToast cannot match this
		// success again.
		standin.await("修改成功！", () -> ShadowToast.showedToast("修改成功！"));
		ShadowToast.reset();
		// A successful submit must also close the screen.
		assertTrue(m.isFinishing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.calmero.howonder_app.PERSONAL_ACTION".equals(i.getAction())));
	}

	private JsonObject owner() {
		// Read again on every call, so each assertion sees the server record as it is after the
		// latest request.
		return standin.server.find("users", "1");
	}

	@Test
	public void nameAndGenderAreChanged() {
		// The name row opens the screen in name mode: the name form is shown, the gender form is
		// hidden, and the input is prefilled with the stored name.
		ModifyNameActivity m = modify(R.id.name_tip_rl);
		assertEquals("修改姓名", text(m, R.id.header_text));
		assertTrue(shown(m, R.id.modify_name_ll));
		assertFalse(shown(m, R.id.modify_sex_ll));
		assertEquals("王建国", text(m, R.id.input_username));
		type(m, R.id.input_username, "王小明");
		submitDone(m);
		assertEquals("王小明", config.get("name"));
		assertEquals("王小明", owner().get("name").getAsString());
		assertEquals("王小明", text(profile, R.id.username));

		// The gender row reuses the same activity class; the owner starts as male, so the male
		// checkmark is shown and the female one is hidden.
		m = modify(R.id.sex_tip_rl);
		assertEquals("修改性别", text(m, R.id.header_text));
		assertTrue(shown(m, R.id.male_right));
		assertFalse(shown(m, R.id.femmale_right));
		// Tapping the female layout moves the checkmark; submitting stores "f", and the profile
		// then shows the matching label.
		m.findViewById(R.id.female_layout).performClick();
		assertFalse(shown(m, R.id.male_right));
		assertTrue(shown(m, R.id.femmale_right));
		submitDone(m);
		assertEquals("f", config.get("gender"));
		assertEquals("f", owner().get("gender").getAsString());
		assertEquals("女", text(profile, R.id.sex_content));
	}

	@Test
	public void mobileIsChangedInTwoSmsSteps() {
		// In phone mode the old number is prefilled and disabled, and the second step stays hidden
		// until the old number is verified.
		ModifyNameActivity m = modify(R.id.phone_tip_rl);
		assertEquals("修改手机号", text(m, R.id.header_text));
		assertEquals("13800000001", text(m, R.id.input_oldPhone));
		assertFalse(m.findViewById(R.id.input_oldPhone).isEnabled());
		assertFalse(shown(m, R.id.modify_phone_ll_2));

		// 第一步：发到原号码的验证码
		m.findViewById(R.id.check_num_1).performClick();
		// The server keeps sent codes keyed by phone number, so this waits until a code exists for
		// the old number.
		standin.await("the old number's code", () -> standin.server.secodes.containsKey("13800000001"));
		// "1" is given as a wrong code: it must raise the code-error toast and leave step one on
		// screen.
		type(m, R.id.input_old_checkCode, "1");
		m.findViewById(R.id.submit_modify_phoneNum).performClick();
		assertEquals("验证码错误", standin.awaitToast());
		assertTrue(shown(m, R.id.modify_phone_ll_1));
		// The real code is read back from the server map, so the test never has to know how codes
		// are made.
		type(m, R.id.input_old_checkCode, standin.server.secodes.get("13800000001"));
		m.findViewById(R.id.submit_modify_phoneNum).performClick();
		// A correct code swaps step one for step two, and passing it must not raise a toast.
		standin.await("step 2", () -> shown(m, R.id.modify_phone_ll_2));
		assertFalse(shown(m, R.id.modify_phone_ll_1));
		assertNull(ShadowToast.getLatestToast());

		// 第二步：验证码是发到新号码的
		type(m, R.id.input_newPhone, "13922223333");
		// The second code request must go to the number typed in step two, not to the old number.
		m.findViewById(R.id.check_num_2).performClick();
		standin.await("the new number's code", () -> standin.server.secodes.containsKey("13922223333"));
		type(m, R.id.input_new_checkCode, standin.server.secodes.get("13922223333"));
		submitDone(m);
		assertEquals("13922223333", config.get("mobile"));
		assertEquals("13922223333", owner().get("mobile").getAsString());
		assertEquals("13922223333", text(profile, R.id.phone_content));
	}

	@Test
	public void passwordIsCheckedChangedAndCreated() throws Exception {
		// The stored hash before any attempt; every rejected attempt below must leave it
		// unchanged.
		String kept = owner().get("password").getAsString();
		ModifyNameActivity m = modify(R.id.account_tip_rl);
		assertEquals("修改密码", text(m, R.id.header_text));
		assertTrue(shown(m, R.id.modify_password_tip_rl));
		// Columns: old password, new password, repeat, expected toast. Each row gets one check
		// further, e.g. row four fills all fields but the repeat differs, and row five passes
		// every local check and is rejected because "111111" is not the owner's password.
		String[][] checks = { { "", "", "", "旧密码为空" }, { "123456", "", "", "新密码为空" },
				{ "123456", "abc123", "", "重复新密码为空" }, { "123456", "abc123", "abc124", "两次输入新密码不一致" },
				{ "111111", "abc123", "abc123", "旧密码错误" } };
		for (String[] c : checks) {
			type(m, R.id.input_old_password, c[0]);
			type(m, R.id.input_new_password, c[1]);
			type(m, R.id.input_new_password_again, c[2]);
			m.findViewById(R.id.submit_modify_phoneNum).performClick();
			assertEquals(c[3], standin.awaitToast());
			assertEquals(kept, owner().get("password").getAsString());
		}
		// The fields still hold row five's "abc123" twice, so only the old password needs
		// correcting to "123456".
		type(m, R.id.input_old_password, "123456");
		submitDone(m);
		// The server stores the MD5 of the new password, not the plain text.
		assertEquals(MD5.encryptMD5("abc123"), owner().get("password").getAsString());

		// 没有密码的账号：这一行显示"创建"，打开的是创建密码
		owner().addProperty("password", "");
		config.set("hasPwd", "0");
		profile.sendBroadcast(new android.content.Intent("com.calmero.howonder_app.PERSONAL_ACTION"));
		standin.await("创建", () -> text(profile, R.id.account_content).equals("创建"));
		m = modify(R.id.account_tip_rl);
		assertEquals("创建密码", text(m, R.id.header_text));
		// Create mode hides the old-password row, so only the new password and its repeat are
		// filled.
		assertFalse(shown(m, R.id.modify_password_tip_rl));
		type(m, R.id.input_new_password, "xyz789");
		type(m, R.id.input_new_password_again, "xyz789");
		submitDone(m);
		// Creating a password sets hasPwd back to "1", and the profile row reads modify again.
		assertEquals("1", config.get("hasPwd"));
		assertEquals(MD5.encryptMD5("xyz789"), owner().get("password").getAsString());
		assertEquals("修改", text(profile, R.id.account_content));
	}
}
