package com.calmero.howonder_app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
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

	/**
	 * Runs the main looper until the condition holds, failing after ten seconds. A condition that
	 * throws does not hold yet (a list may be reloading); the last throw is reported on timeout.
	 */
	public void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		RuntimeException thrown = null;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				thrown = e;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what, thrown);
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
		JsonObject owner = server.find("users", "1");
		AppConfig config = AppConfig.getAppConfig(RuntimeEnvironment.getApplication());
		for (String key : new String[] {"name", "gender", "mobile", "owner", "avatar"}) {
			config.set(key, owner.has(key) ? owner.get(key).getAsString() : "");
		}
		config.set("userid", "1");
		config.set("hasPwd", "1");
	}
}
