/*
 * Runs the whole app once inside a Robolectric test. A StandinServer serves the API, and its base
 * URL goes into the static ApiClient2.baseUrl before MainActivity starts, so every request reaches
 * that server. The test then prints the visible texts and saves the rendered window as a PNG. The
 * finally block stops the server even when rendering or writing the file throws.
 */
package com.calmero.howonder_app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmero.howonder_app.activity.MainActivity;
import com.calmero.howonder_app.net.ApiClient2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandinServer;

/**
 * Starts the app: the backend stand-in, then MainActivity under Robolectric against it; prints the
 * texts on the screen and writes target/screen.png. Left out of the plain test run; start it with
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; baseUrl() then reports the port that was
		// actually bound.
		StandinServer server = new StandinServer(0).start();
		ApiClient2.baseUrl = server.baseUrl();
		try {
			MainActivity main = Robolectric.setupActivity(MainActivity.class);
			// Runs the tasks queued on the main looper during startup, so views filled in by
			// posted work are present before they are printed.
			shadowOf(Looper.getMainLooper()).idle();
			View screen = main.getWindow().getDecorView();
			System.out.println("Screen of " + main.getClass().getSimpleName() + ":");
			printTexts(screen);

			// The size comes from the laid-out decor view, and NATIVE graphics mode makes draw()
			// paint real pixels into the bitmap.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			// Creates target/ first, because FileOutputStream throws when the parent directory is
			// missing.
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Wrote " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// isShown is false when the view or any ancestor is hidden, so returning here skips a
		// hidden subtree as a whole.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are skipped, so blank labels add no lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			// Recurses depth-first in child index order, so lines print in layout tree order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
