/*
 * Starts the app under Robolectric the way a launcher would, then walks the chain of activities it
 * opens. Each activity is built from the intent the previous one started, until one starts
 * nothing. The last activity built is the one on screen. The main looper is drained before that
 * activity's decor view is drawn into a bitmap and saved.
 */
package com.dravinex.dialoguemaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does Android's part and no more. Android has created App from the manifest; this
 * launches the launcher activity, follows each activity the app starts, prints their names and
 * writes target/launch.png, a picture of the screen on top.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity top = null;
		while (intent != null) {
			// Only the component's class name is used, so each intent in the chain must be
			// explicit.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup runs create, start, resume and makes the activity visible, so every intent it
			// fires during those steps is recorded by its shadow.
			top = Robolectric.buildActivity(type, intent).setup().get();
			System.out.println("activity: " + type.getName());
			// getNextStartedActivity takes the recorded intent and gives null when there is none,
			// which ends the loop.
			intent = shadowOf(top).getNextStartedActivity();
		}
		Thread.sleep(500);
		// Idling runs the tasks posted to the main looper, so the screen is settled before it is
		// drawn.
		shadowOf(top.getMainLooper()).idle();
		View screen = top.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/launch.png");
		// try-with-resources closes the file even if compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
