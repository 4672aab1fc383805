/*
 * Keeps the app's shared settings behind one lazily made instance. The other side's name lives in
 * the "AppConfig" shared preferences. The camera's target URI is kept in memory from enterCamera
 * until the activity result reads it through getPhotoUri. The static helpers build the
 * gallery-pick and square-crop intents that a caller starts for a result, and dip2px turns the
 * crop size from dp into pixels for the screen's density. Instance methods read context, which
 * only getAppConfig sets, so the instance must always be fetched through it.
 */
package com.dravinex.dialoguemaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.dravinex.dialoguemaker.util.ImageUtil;

import java.io.File;

/**
 * App-wide settings: the other side's name, the camera photo's URI, and the intents for picking,
 * shooting and cropping a head picture.
 */
public class AppConfig {
	private static final String PREF_NAME = "AppConfig";
	private static final String HIS_NAME = "hisName";
	/** Side of the square head that the crop returns, in dp. */
	private static final int HEAD_SIZE = 100;

	private static AppConfig appConfig;
	/**
	 * Holds the application context rather than the caller's, so the singleton keeps no reference
	 * to an activity.
	 */
	private Context context;
	/**
	 * Null until enterCamera runs, and held only in memory, so it is gone if the process dies
	 * before the camera returns.
	 */
	private Uri photoUri;

	/**
	 * One instance; it always holds the latest application context it was given.
	 */
	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
		}
		// Reassigned on every call, which lets the instance methods read preferences without
		// taking a context argument.
		appConfig.context = context.getApplicationContext();
		return appConfig;
	}

	public String getHisName() {
		// Gives the empty string when no name has been stored yet.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(HIS_NAME, "");
	}

	public void setHisName(String name) {
		// commit writes to disk before it returns, unlike apply.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(HIS_NAME, name).commit();
	}

	public Uri getPhotoUri() {
		return photoUri;
	}

	/**
	 * Starts the camera for a result; the photo is written to camera.jpg, whose URI getPhotoUri
	 * gives when the result comes back.
	 */
	public void enterCamera(Context context, int requestCode) {
		// The file name is the same every time, so each shot overwrites the previous camera.jpg.
		photoUri = Uri.fromFile(new File(ImageUtil.getSavePath("camera.jpg", context)));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full picture to photoUri instead of returning a
		// thumbnail in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public boolean hasNetwork() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When there is no active network the info is null, and that is reported as false.
		return info != null && info.isConnected();
	}

	public static Intent enterMediaStore() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * The crop intent for a square head; the cropped bitmap comes back in the "data" extra.
	 */
	public static Intent getAutoPicCrap(Uri uri, Context context) {
		// At density 1.5, for example, 100 dp gives (int)(150 + 0.5) = 150 pixels per side.
		int size = dip2px(context, HEAD_SIZE);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect with equal outputX and outputY asks the crop for a square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// return-data puts the bitmap into the result intent's extras instead of writing a file.
		intent.putExtra("return-data", true);
		return intent;
	}

	public static void cropPic(Activity activity, Uri uri, int requestCode) {
		activity.startActivityForResult(getAutoPicCrap(uri, activity), requestCode);
	}

	public static boolean isSystemHasPic(Context context) {
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null);
		// query gives null when the provider cannot be reached, and that counts as having no
		// pictures.
		if (cursor == null) {
			return false;
		}
		boolean hasPic = cursor.getCount() > 0;
		cursor.close();
		return hasPic;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 6 dp at density 0.75 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
