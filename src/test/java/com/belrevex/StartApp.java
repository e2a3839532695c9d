/*
 * Runs the app once from end to end instead of testing it: the phone is set up, the manifest's
 * launcher activity is started, and the run waits for the first result dialog, then prints and
 * draws it.
 */
package com.belrevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README.md): launches the app as Android's launcher does, with Robolectric as its host,
 * against the course server of stubs/; prints what the screen then shows and saves it as
 * target/start.png. Its name keeps it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		SplashActivityTest.phone();
		Application app = RuntimeEnvironment.getApplication();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent, so the run follows whatever activity the
		// manifest names as launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Robolectric.buildActivity(launcher, launch).setup();

		// Only a dialog ends the wait; a check that opened the course page instead would time out
		// after 10 seconds.
		AlertDialog dialog = SplashActivityTest.awaitDialog();
		System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		View screen = dialog.getWindow().getDecorView();
		// NATIVE graphics mode makes drawing produce real pixels; the bitmap takes the dialog
		// window's size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target folder must already exist, or opening the file throws.
		try (FileOutputStream png = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
