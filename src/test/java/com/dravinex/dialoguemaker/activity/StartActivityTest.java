/*
 * Follows the app's first-run path under Robolectric: MainActivity to StartActivity, to the guide,
 * to setting up a head picture and a name. The guide's progress is stored as guideVersion in the
 * MyPref preferences. guided() writes the value that leaving the guide stores, so that
 * StartActivity opens no guide. For the steps that ask another app for a picture, answer() takes
 * the oldest request started for a result, checks its request code, and feeds back RESULT_OK with
 * the given data. started() takes the next plain start and gives its class name relative to the
 * package, or null when nothing was started.
 */
package com.dravinex.dialoguemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dravinex.dialoguemaker.App;
import com.dravinex.dialoguemaker.AppConfig;
import com.dravinex.dialoguemaker.MediaScanner;
import com.dravinex.dialoguemaker.R;
import com.dravinex.dialoguemaker.util.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	private static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getShortClassName();
	}

	/**
	 * Version 4 matches what leaving the guide stores. commit() writes it before the next activity
	 * is built.
	 */
	private static void guided() {
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit().putInt("guideVersion", 4).commit();
	}

	@Test
	public void firstLaunchOpensSetupThenTheGuide() {
		// Robolectric builds the application class named in the manifest, and this checks that it
		// is App.
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// On first launch, MainActivity sends the user to setup. Setup opens the guide while no
		// guide version is stored.
		assertEquals(".activity.StartActivity", started(main));
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(".activity.GuideActivity", started(start));
	}

	/** The guide's oval moves on a thread of its own and posts back when it is done. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs at most 250 rounds of 20 ms, about five seconds, then returns without failing. The
		// caller's assertions report a timeout.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			// Runs the tasks that were posted to the main looper, so the guide thread's post-back
			// takes effect between sleeps.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void leavingTheGuideStoresItsVersionSoItShowsOnce() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		View enter = guide.findViewById(R.id.guide_enter);
		// The enter button is clicked only once it has become visible.
		waitFor(() -> enter.getVisibility() == View.VISIBLE);
		enter.performClick();
		// Finishing can happen in posted work, so the test waits for it as well.
		waitFor(guide::isFinishing);
		assertTrue(guide.isFinishing());
		assertEquals(4, guide.getSharedPreferences("MyPref", 0).getInt("guideVersion", 0));
		// With the version now stored, a new StartActivity starts nothing.
		assertNull(started(Robolectric.buildActivity(StartActivity.class).setup().get()));
	}

	private static Intent answer(StartActivity start, int requestCode, Intent result) {
		ShadowActivity.IntentForResult asked = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		shadowOf(start).receiveResult(asked.intent, Activity.RESULT_OK, result);
		return asked.intent;
	}

	/**
	 * The request codes seen here are 0 for the gallery, 1 for the camera and 2 for the crop.
	 */
	@Test
	public void setupTakesAHeadFromGalleryOrCameraAndTheName() {
		guided();
		MediaScanner.install();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.start).performClick();
		// An empty name is refused first. With a name but no head picture, the picture is asked
		// for and the activity stays open.
		assertEquals(start.getString(R.string.app_set_name), ShadowToast.getTextOfLatestToast());
		((EditText) start.findViewById(R.id.settingname)).setText("Ann");
		start.findViewById(R.id.start).performClick();
		assertEquals(start.getString(R.string.app_set_pic), ShadowToast.getTextOfLatestToast());
		assertFalse(start.isFinishing());

		start.findViewById(R.id.settinghead).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.set_pic_dialog_camera).performClick();
		// The camera is asked to write its picture to a given location. The crop then opens
		// AppConfig's photo Uri.
		assertTrue(answer(start, 1, null).hasExtra(MediaStore.EXTRA_OUTPUT));
		Intent crop = answer(start, 2, new Intent());
		assertEquals(AppConfig.getAppConfig(start).getPhotoUri(), crop.getData());
		// A crop result with no data bitmap saves no head file.
		assertFalse(new File(ImageUtil.getSavePath("myhead.jpg", start)).exists());

		start.findViewById(R.id.settinghead).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.set_pic_dialog_gallery).performClick();
		Uri picture = Uri.parse("content://media/external/images/media/3");
		answer(start, 0, new Intent().setData(picture));
		crop = answer(start, 2, new Intent().putExtra("data", Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
		// From the gallery, the crop opens the picked Uri. A 50x50 bitmap in the crop result is
		// saved as myhead.jpg.
		assertEquals(picture, crop.getData());
		assertTrue(new File(ImageUtil.getSavePath("myhead.jpg", start)).exists());

		start.findViewById(R.id.start).performClick();
		// With both a name and a head saved, start stores the name and closes setup.
		assertEquals("Ann", AppConfig.getAppConfig(start).getHisName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void backLeavesTheApp() {
		guided();
		// MainActivity is built first, so that the back key has it to finish as well.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(start.isFinishing());
		assertTrue(main.isFinishing());
	}
}
