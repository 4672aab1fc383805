/*
 * Drives the share screen under Robolectric and checks each share path by the intent it starts and
 * the toast it shows. setUp builds a new ShareActivity for every test. The helpers work together:
 * saved writes the picture the share buttons look for, install registers WeChat or Weibo with the
 * shadow package manager, next takes the oldest started intent, and assertToast checks the latest
 * toast and then clears it. The intents checked here, with extras such as scene, thumbData and
 * token, are the ones the Weibo and WeChat SDK classes build. The Weibo token that decides between
 * sharing at once and logging in first lives in the token_name preferences that tokens() reads.
 */
package com.dravinex.dialoguemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.dravinex.dialoguemaker.R;
import com.dravinex.dialoguemaker.util.ImageUtil;
import com.dravinex.dialoguemaker.util.SinaUtil;
import com.dravinex.dialoguemaker.util.WXUtil;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

/** The share screen, after a save; WeChat and Weibo are installed by telling the package manager. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	/**
	 * Used as WeChat's version code, which the WeChat SDK class reports as its support level. At
	 * this level or above, moments sharing goes through. One below it, chat still shares but
	 * moments gives weixin_not_SupportFriends.
	 */
	private static final int MOMENTS_LEVEL = 0x21020001;
	/**
	 * Kept so that answer() can hand new intents to the same running activity.
	 */
	private ActivityController<ShareActivity> controller;
	private ShareActivity activity;

	@Before
	public void setUp() throws Exception {
		// One Weibo API is kept for the whole process; each test is a new process.
		ReflectionHelpers.setStaticField(SinaUtil.class, "mShareWeiboAPI", null);
		// setup() takes the activity through create, start and resume, so its views and click
		// listeners exist before any test clicks.
		controller = Robolectric.buildActivity(ShareActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Writes a 300x400 JPEG to the save path. Without this file, a WeChat share stops with
	 * share_no_picture.
	 */
	private void saved() throws Exception {
		FileOutputStream out = new FileOutputStream(ImageUtil.getSavePath("dialogue_share.jpg", activity));
		Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		// Closing flushes the stream, so the whole file is on disk before any button is clicked.
		out.close();
	}

	/**
	 * Calling this again for the same package replaces the version code. The
	 * weChatChecksStopTheShareInTheirOrder test relies on this to raise the support level step by
	 * step.
	 */
	private void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Each call removes the intent it returns, so two calls in a row return two different starts,
	 * and null once nothing is left.
	 */
	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private void assertToast(int text) {
		assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
		// Clearing the toast here means a later check can only match a toast shown after this
		// point.
		ShadowToast.reset();
	}

	@Test
	public void weChatChatAndMomentsGetTheSavedPicture() throws Exception {
		saved();
		install("com.tencent.mm", MOMENTS_LEVEL);
		click(R.id.share_weixin);
		Intent sent = next();
		assertEquals("com.tencent.mm", sent.getPackage());
		// Scene 0 is a chat and 1 is moments, the value of SendMessageToWX.Req.WXSceneTimeline.
		assertEquals(0, sent.getIntExtra("scene", -1));
		assertEquals(ImageUtil.getSavePath("dialogue_share.jpg", activity), sent.getStringExtra("imagePath"));
		assertNotNull(sent.getByteArrayExtra("thumbData"));
		click(R.id.share_pengyouquan);
		sent = next();
		assertEquals(1, sent.getIntExtra("scene", -1));
		// Moments is sent without a thumbnail, while a chat share carries one.
		assertNull(sent.getByteArrayExtra("thumbData"));
	}

	@Test
	public void weChatChecksStopTheShareInTheirOrder() throws Exception {
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the connection can be put back after the offline step.
		NetworkInfo connected = network.getActiveNetworkInfo();
		// A null active network counts as offline, which is the first check.
		shadowOf(network).setActiveNetworkInfo(null);
		click(R.id.share_weixin);
		// The toasts below follow the order of the checks: network, WeChat installed, support
		// level above 0, picture saved, and for moments the moments level. Each step fixes one
		// problem, so the next check is the one that fails.
		assertToast(R.string.not_internet);
		shadowOf(network).setActiveNetworkInfo(connected);
		click(R.id.share_weixin);
		assertToast(R.string.weixin_not_installed);
		install("com.tencent.mm", 0);
		click(R.id.share_weixin);
		assertToast(R.string.weixin_not_SupportAPI);
		install("com.tencent.mm", MOMENTS_LEVEL - 1);
		click(R.id.share_weixin);
		assertToast(R.string.share_no_picture);
		saved();
		click(R.id.share_pengyouquan);
		assertToast(R.string.weixin_not_SupportFriends);
		// A refused moments share starts no activity.
		assertNull(next());
		click(R.id.share_weixin);
		assertNotNull(next());
	}

	@Test
	public void openWeChatOrSayItIsMissing() {
		// WXUtil is built directly on the activity, with no click in between.
		WXUtil wxUtil = new WXUtil(activity);
		wxUtil.openWXApp();
		assertToast(R.string.weixin_not_installed);
		install("com.tencent.mm", MOMENTS_LEVEL);
		wxUtil.openWXApp();
		Intent opened = next();
		assertEquals(Intent.ACTION_MAIN, opened.getAction());
		assertEquals("com.tencent.mm", opened.getPackage());
	}

	private SharedPreferences tokens() {
		return activity.getSharedPreferences("token_name", Context.MODE_PRIVATE);
	}

	@Test
	public void weiboSharesAtOnceWithAValidToken() throws Exception {
		saved();
		install("com.sina.weibo", 1);
		// The time_key value is an expiry in milliseconds, and one minute ahead still counts as
		// valid. commit() writes the token at once, so it is there before the click reads it.
		tokens().edit().putString("token_key", "t1").putLong("time_key", System.currentTimeMillis() + 60000).commit();
		click(R.id.share_weibo);
		Intent sent = next();
		assertEquals(WeiboShareSDK.ACTION_SHARE, sent.getAction());
		// With Weibo installed and the token still valid, the share goes straight to the Weibo
		// package and no login is asked for.
		assertEquals("com.sina.weibo", sent.getPackage());
		assertEquals(activity.getString(R.string.sina_share_str), sent.getStringExtra("text"));
		assertNotNull(sent.getByteArrayExtra("imageData"));
	}

	private ShadowActivity.IntentForResult login() {
		click(R.id.share_weibo);
		// With no valid token, clicking Weibo starts the login for a result and does not share.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SsoHandler.REQUEST_CODE, asked.requestCode);
		return asked;
	}

	@Test
	public void weiboLogsInFirstThenStoresTheTokenAndShares() {
		ShadowActivity.IntentForResult asked = login();
		Bundle values = new Bundle();
		values.putString("uid", "u1");
		values.putString("access_token", "t2");
		// expires_in is given in seconds as a string, so this login stays valid for one hour.
		values.putString("expires_in", "3600");
		// These extras become the Bundle that the login listener's onComplete receives.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtras(values));
		assertToast(R.string.errcode_success);
		assertEquals("t2", tokens().getString("token_key", ""));
		assertEquals("u1", tokens().getString("uid_key", ""));
		Intent sent = next();
		assertEquals(WeiboShareSDK.ACTION_SHARE, sent.getAction());
		// Only the sendRequest overload that takes a token puts this extra on the intent, and
		// Weibo is not installed in this test.
		assertEquals("t2", sent.getStringExtra("token"));
	}

	@Test
	public void anExpiredTokenLogsInAgainAndACancelledLoginStoresNothing() {
		// An expiry one second in the past makes the stored token invalid, so clicking logs in
		// again.
		tokens().edit().putString("token_key", "old").putLong("time_key", System.currentTimeMillis() - 1000).commit();
		ShadowActivity.IntentForResult asked = login();
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertToast(R.string.errcode_cancel);
		assertEquals("old", tokens().getString("token_key", ""));
		// The login intent is also in the plain queue of started activities, apart from the
		// for-result queue that login() read. Nothing after it shows that a cancelled login starts
		// no share.
		assertEquals(SsoHandler.ACTION_LOGIN, next().getAction());
		assertNull(next());
	}

	private void answer(int code) {
		// newIntent delivers this intent to the running activity. The Weibo SDK class reads the
		// error code and message from these two extras.
		controller.newIntent(new Intent().putExtra(WeiboShareSDK.EXTRA_ERR_CODE, code)
				.putExtra(WeiboShareSDK.EXTRA_ERR_MSG, "why"));
	}

	@Test
	public void weiboAnswersShowTheirToast() {
		// Codes 0, 1 and 2 show the success, cancel and deny toasts. The deny toast adds "Error
		// Message: " and the message, and any other code, such as 7, shows no toast.
		answer(0);
		assertToast(R.string.errcode_success);
		answer(1);
		assertToast(R.string.errcode_cancel);
		answer(2);
		assertEquals(activity.getString(R.string.errcode_deny) + "Error Message: why", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		answer(7);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void backAndAddAgain() {
		// Add again starts MainActivity and finishes this screen.
		click(R.id.share_add_again);
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// A second activity is needed here because the first one is already finishing.
		ShareActivity other = Robolectric.buildActivity(ShareActivity.class).setup().get();
		other.findViewById(R.id.share_back).performClick();
		assertTrue(other.isFinishing());
	}
}
