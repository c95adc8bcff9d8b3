/*
 * Launches the app's launcher activity under Robolectric, prints every visible non-empty text in
 * its window depth-first, and draws the decor view into a PNG. launch() runs the activity through
 * setup, so it is visible before start() sizes and draws its view tree.
 */
package com.cytaria.drop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android's launcher does, prints the texts its first screen shows and writes a
 * screenshot to target/start-screen.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		final Activity activity = launch();
		System.out.println("Started " + activity.getClass().getName());
		final View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the decor view's current size; ARGB_8888 keeps full colour for the
		// lossless PNG.
		final Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and the stream fails if target does not
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
	}

	/**
	 * Resolves the manifest's launcher intent and starts that activity.
	 */
	public static Activity launch() throws ClassNotFoundException {
		// The manifest must declare a launcher activity for this package, or the intent is null.
		final Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cytaria.drop");
		// asSubclass throws if the named class is not an Activity.
		final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void printTexts(final View view) {
		// A hidden or gone view skips its whole subtree, children included.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
