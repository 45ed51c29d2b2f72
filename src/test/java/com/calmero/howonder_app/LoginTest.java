/*
 * Robolectric tests for LoginActivity: logging in a new number with an SMS code, refusing a wrong
 * code, password login for the seeded owner, and the checks for an empty number or code. Each test
 * fills the form, taps a button and waits through `standin` for the server, a toast or the
 * activity finishing. It then reads the outcome from the values `AppConfig` stores for the
 * application, from the server's users and SMS codes, and from the broadcasts the application
 * sent.
 */
package com.calmero.howonder_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.calmero.howonder_app.activity.LoginActivity;
import com.calmero.howonder_app.config.AppConfig;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public Standin standin = new Standin();

	/**
	 * Login stores `userid`, `mobile`, `hasPwd`, `name` and `owner` in this config; a null
	 * `userid` is read as nobody logged in.
	 */
	private final AppConfig config = AppConfig.getAppConfig(RuntimeEnvironment.getApplication());

	/**
	 * Scans every broadcast that the application's shadow recorded during the test; a successful
	 * login must have sent this personal action.
	 */
	private boolean personalActionSent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.calmero.howonder_app.PERSONAL_ACTION".equals(i.getAction()));
	}

	@Test
	public void newNumberLogsInWithSmsCode() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.input_phoneNum)).setText("13912345678");
		login.findViewById(R.id.check_num).performClick();
		// The server keeps each sent code in `secodes` under its phone number; waiting for that
		// key ensures that the request arrived before the code is read.
		standin.await("the SMS code", () -> standin.server.secodes.containsKey("13912345678"));

		((EditText) login.findViewById(R.id.sign_checkNum)).setText(standin.server.secodes.get("13912345678"));
		login.findViewById(R.id.user_submit).performClick();
		// The activity finishes only on a successful login, so the wait doubles as the success
		// check.
		standin.await("the login", login::isFinishing);

		// A new number gets a user created on the server; its id is read back from the config, and
		// `hasPwd` "0" marks that no password has been set.
		String id = config.get("userid");
		JsonObject user = standin.server.find("users", id);
		assertEquals("13912345678", user.get("mobile").getAsString());
		assertEquals("13912345678", config.get("mobile"));
		assertEquals("0", config.get("hasPwd"));
		assertTrue(personalActionSent());
	}

	@Test
	public void wrongCodeIsRefused() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.input_phoneNum)).setText("13912345678");
		login.findViewById(R.id.check_num).performClick();
		standin.await("the SMS code", () -> standin.server.secodes.containsKey("13912345678"));

		((EditText) login.findViewById(R.id.sign_checkNum)).setText("0");
		login.findViewById(R.id.user_submit).performClick();
		assertEquals("验证码错误", standin.awaitToast());
		assertNull(config.get("userid"));
	}

	@Test
	public void ownerLogsInWithPassword() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Switches the form to password login, where `sign_checkNum5` holds the password.
		login.findViewById(R.id.common_login_TextView).performClick();
		((EditText) login.findViewById(R.id.input_phoneNum)).setText("13800000001");
		((EditText) login.findViewById(R.id.sign_checkNum5)).setText("654321");
		login.findViewById(R.id.user_submit).performClick();
		assertEquals("密码错误", standin.awaitToast());

		((EditText) login.findViewById(R.id.sign_checkNum5)).setText("123456");
		login.findViewById(R.id.user_submit).performClick();
		standin.await("the login", login::isFinishing);
		// The seeded owner logs in as user "1" with the `owner` flag "1".
		assertEquals("1", config.get("userid"));
		assertEquals("王建国", config.get("name"));
		assertEquals("1", config.get("owner"));
		assertTrue(personalActionSent());
	}

	@Test
	public void emptyNumberOrCodeSendsNothing() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// With no number, both the send-code button and the submit button stop with the same
		// toast.
		login.findViewById(R.id.check_num).performClick();
		assertEquals("电话号码不能为空！", standin.awaitToast());
		login.findViewById(R.id.user_submit).performClick();
		assertEquals("电话号码不能为空！", standin.awaitToast());

		((EditText) login.findViewById(R.id.input_phoneNum)).setText("13912345678");
		login.findViewById(R.id.user_submit).performClick();
		assertEquals("验证码不能为空！", standin.awaitToast());
		// Nothing reached the server: no code was sent, `users` still holds only the one seeded
		// user, and nobody is logged in.
		assertTrue(standin.server.secodes.isEmpty());
		assertEquals(1, standin.server.data.getAsJsonArray("users").size());
		assertNull(config.get("userid"));
	}
}
