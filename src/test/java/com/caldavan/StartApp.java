package com.caldavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way its host does: Robolectric launches the manifest's launcher activity, lets it settle,
 * prints the texts on the screen and writes target/screen.png. Run with the README's start command.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = com.caldavan.watchstandin.RealSleepClock.class) // real, scaled sleeps while the stand-in watch is in
public class StartApp {

	@Test
	public void start() throws Exception {
		com.caldavan.standin.StandInServer.start(); // the app's web servers, beside it
		if (Boolean.getBoolean("standin.watch")) { // -Dstandin.watch=true: the stand-in watch, bonded and in reach
			com.caldavan.watchstandin.StandInWatch.install();
			System.out.println("Stand-in watch " + com.caldavan.watchstandin.StandInWatch.NAME + " bonded");
		}
		// If the manifest declares no launcher activity this intent is null, and the next line
		// throws a NullPointerException.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// 300 rounds of idling, each followed by a 10 ms real sleep, give background threads about
		// 3 s of wall time to post their results before the screen is read.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		View content = activity.findViewById(android.R.id.content);
		System.out.println("Screen of " + launcher.getSimpleName() + ":");
		printTexts(content);
		// A view that was never laid out has width or height 0, and createBitmap rejects a zero
		// size, so each side is at least 1 pixel.
		Bitmap bmp = Bitmap.createBitmap(Math.max(content.getWidth(), 1), Math.max(content.getHeight(), 1), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bmp));
		// This path is relative to the working directory, and the target directory must already
		// exist, or FileOutputStream throws FileNotFoundException.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}

	/**
	 * Depth-first walk. A view that is not VISIBLE is skipped together with its whole subtree, and
	 * TextViews with empty text print nothing.
	 */
	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
