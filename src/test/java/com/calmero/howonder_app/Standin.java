package com.calmero.howonder_app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.StandinServer;

/**
 * Test helper: a fresh backend stand-in on a free port for each test, with ApiClient2 pointed at it.
 * Use as {@code @Rule public Standin standin = new Standin();}.
 */
public class Standin extends ExternalResource {

	public StandinServer server;

	@Override
	protected void before() throws Throwable {
		server = new StandinServer(0).start();
		ApiClient2.baseUrl = server.baseUrl();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a toast not yet taken, returns its text and takes it. */
	public String awaitToast() {
		await("a toast", () -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** Stores the seeded owner's profile as a login does. */
	public void loginOwner() {
		JsonObject owner = user("1");
		AppConfig config = AppConfig.getAppConfig(RuntimeEnvironment.getApplication());
		for (String key : new String[] {"name", "gender", "mobile", "owner", "avatar"}) {
			config.set(key, owner.has(key) ? owner.get(key).getAsString() : "");
		}
		config.set("userid", "1");
		config.set("hasPwd", "1");
	}

	/** The stand-in's user with that id, or null. */
	public JsonObject user(String id) {
		for (JsonElement u : server.data.getAsJsonArray("users")) {
			if (u.getAsJsonObject().get("id").getAsString().equals(id)) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}
}
