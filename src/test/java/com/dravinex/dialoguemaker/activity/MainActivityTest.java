/*
 * Drives MainActivity through the behaviour a user can see: switching between the random and own
 * dialogues, adding each kind of message, picking and cropping pictures, previewing, saving, and
 * leaving. Each test starts from setUp's state and acts through views, dialogs and shadow activity
 * results. tap goes through the bottom bar's touch listener, click idles the looper after each
 * press, and answer replies to the next activity started for a result.
 */
package com.dravinex.dialoguemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravinex.dialoguemaker.AppConfig;
import com.dravinex.dialoguemaker.MediaScanner;
import com.dravinex.dialoguemaker.R;
import com.dravinex.dialoguemaker.adapter.MessageAdapter;
import com.dravinex.dialoguemaker.adapter.RandomAdapter;
import com.dravinex.dialoguemaker.entity.ChatData;
import com.dravinex.dialoguemaker.util.ImageUtil;
import com.dravinex.dialoguemaker.view.ClipScreenLayout;
import com.dravinex.dialoguemaker.view.SendMoneyEditDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The main screen, set up as after the setup screen: a head saved and the other's name "Ann". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Kept so that tests can drive lifecycle steps such as pause and resume.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// Runs before the activity is built, so the head and the name already exist at its first
		// onCreate.
		ImageUtil.saveAndAddToCache("myhead.jpg", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888),
				RuntimeEnvironment.getApplication());
		AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).setHisName("Ann");
		// Any AsyncTask then runs inline on the calling thread, so its result is in place when the
		// call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	private ListView list() {
		return view(R.id.weixin_listview);
	}

	/** The bottom bar's buttons are hit-tested by the bar's own touch listener. */
	private void tap(int buttonId) {
		int[] at = new int[2];
		View button = view(buttonId);
		button.getLocationOnScreen(at);
		// Sends a single DOWN at the button's centre, in screen coordinates, with no matching UP.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 0);
		view(R.id.main_buttom).dispatchTouchEvent(down);
		// Idling lets any work the tap posted run before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks in order and idles between them, so a click that opens a menu has done so before the
	 * next id is looked up.
	 */
	private void click(int... ids) {
		for (int id : ids) {
			view(id).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Object adapter() {
		// The list has a footer, so its adapter comes wrapped, and this unwraps it.
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	private List<ChatData.ChatItem> items() {
		return ((MessageAdapter) adapter()).getCts();
	}

	@Test
	public void randomDialogueShowsBothSidesAndRandomButtonComesBack() {
		// The random dialogue is what the screen shows at start, before any tap on the bottom bar.
		RandomAdapter adapter = (RandomAdapter) adapter();
		assertTrue(adapter.getCount() > 0);
		boolean sawLeft = false, sawRight = false;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list());
			ImageView left = row.findViewById(R.id.random_left_head);
			if (left.getVisibility() == View.VISIBLE) {
				sawLeft = true;
				// Left rows use the other side's drawable resource as the head, while right rows
				// get the saved head as a bitmap.
				assertEquals(R.drawable.head02, shadowOf(left.getDrawable()).getCreatedFromResId());
			} else {
				sawRight = true;
				assertTrue(((ImageView) row.findViewById(R.id.random_right_head)).getDrawable() instanceof BitmapDrawable);
			}
		}
		assertTrue(sawLeft && sawRight);
		// The bottom bar swaps the list's adapter, and switching back gives a RandomAdapter again
		// with its button selected.
		tap(R.id.buttom_add_new);
		assertTrue(adapter() instanceof MessageAdapter);
		tap(R.id.buttom_add_random);
		assertTrue(adapter() instanceof RandomAdapter);
		assertTrue(view(R.id.buttom_add_random).isSelected());
	}

	@Test
	public void othersNameIsStoredTrimmedAndPutBackOnResume() {
		((EditText) view(R.id.edit_othername)).setText("  Bob ");
		assertEquals("Bob", AppConfig.getAppConfig(activity).getHisName());
		controller.pause();
		// Changed in storage while the activity is paused, so the check below shows that resuming
		// reloads the field from the stored name.
		AppConfig.getAppConfig(activity).setHisName("Cid");
		controller.resume();
		assertEquals("Cid", ((EditText) view(R.id.edit_othername)).getText().toString());
	}

	@Test
	public void ownDialogueAddsTextVoiceRedPacketAndTransfer() {
		tap(R.id.buttom_add_new);
		// left_add opens that side's menu, which is left_add_layout.
		click(R.id.left_add);
		assertEquals(View.VISIBLE, view(R.id.left_add_layout).getVisibility());
		click(R.id.left_chat_text_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_othername)).setText("hi");
		click(dialog, R.id.btn_ok);
		click(R.id.right_add, R.id.right_edit_voice);
		click(R.id.left_add, R.id.left_edit_redpaper);
		click(R.id.right_add, R.id.right_edit_transfer);
		List<ChatData.ChatItem> items = items();
		assertEquals(5, items.size());
		assertEquals("hi", items.get(0).content);
		// Four actions give five rows, so one of them adds a pair. Role 1 is the left side and 0
		// the right, as the first rows show.
		int[][] roleAndType = { { 1, 2 }, { 0, 4 }, { 1, 5 }, { 0, 6 }, { 1, 8 } };
		for (int i = 0; i < 5; i++) {
			assertEquals(roleAndType[i][0], items.get(i).role);
			assertEquals(roleAndType[i][1], items.get(i).type);
		}
		// After an item is added, the left menu's button is visible again.
		assertEquals(View.VISIBLE, view(R.id.left_add).getVisibility());
		// These are plain performClick calls, without the idle that click() does, so nothing they
		// posted has run when the touch-mode change arrives. The count must still include the
		// sixth row.
		view(R.id.left_add).performClick();
		view(R.id.left_edit_voice).performClick();
		list().onTouchModeChanged(true); // a touch right after a key press, before the next frame
		assertEquals(7, list().getCount()); // the items and the footer
	}

	/** A picture in the gallery whose EXIF turns it a quarter round. */
	private Uri galleryPicture(int width, int height) throws Exception {
		File file = File.createTempFile("pick", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// The URI only has to be unique, because the shadow resolver maps it to the file below.
		Uri uri = Uri.parse("content://media/external/images/media/" + file.getName());
		// The supplier gives a fresh stream on each open, so a second read of the picture starts
		// from its beginning.
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
		return uri;
	}

	/**
	 * Takes the next intent started for a result, checks its request code, and delivers RESULT_OK
	 * with the given data.
	 */
	private Intent answer(int requestCode, Intent result) {
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the intent that was started, so a test can check what was asked for, such as the
		// URI a crop was given.
		return asked.intent;
	}

	/**
	 * Runs at ldpi, density 0.75, so the 120 dp chat picture limit becomes 90 pixels.
	 */
	@Test
	@Config(qualifiers = "ldpi")
	public void pickedPicturesAreShrunkCachedAndShownWithRoundCorners() throws Exception {
		tap(R.id.buttom_add_new);
		click(R.id.left_add, R.id.left_edit_picture);
		// The progress dialog is showing from the moment the gallery is asked, before any result
		// arrives.
		assertTrue(activity.mProgressDialog.isShowing());
		Uri picture = galleryPicture(400, 200);
		// The left menu's picture pick uses request code 4, and the right menu's uses 5.
		answer(4, new Intent().setData(picture));
		assertFalse(activity.mProgressDialog.isShowing());
		// Cached under the picture's URI string. The longer 400-pixel side is scaled down to the
		// 90-pixel limit.
		Bitmap cached = ImageUtil.getBitmapFromCache(picture.toString());
		assertEquals(90, cached.getWidth()); // 120dp at ldpi
		ChatData.ChatItem item = items().get(0);
		assertEquals(1, item.role);
		assertEquals(3, item.type);
		// The row's content is the same URI string that the cache uses as its key.
		assertEquals(picture.toString(), item.content);

		// This bitmap is cached before the pick and no stream is registered for its URI, so the
		// bitmap found in the cache is the one that is shown.
		Uri cachedPicture = Uri.parse("content://media/external/images/media/2");
		Bitmap opaque = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// Opaque blue, so the checks below can tell masked pixels from kept ones by their alpha.
		opaque.eraseColor(Color.BLUE);
		ImageUtil.addBitmapToCache(cachedPicture.toString(), opaque);
		click(R.id.right_add, R.id.right_edit_picture);
		answer(5, new Intent().setData(cachedPicture));
		assertEquals(0, items().get(1).role);
		// At ldpi, 40x30 is under the 90-pixel limit, so the bubble keeps that size and x = 39 is
		// its right edge.
		View row = list().getAdapter().getView(1, null, list());
		Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.chat_item)).getDrawable()).getBitmap();
		assertEquals(0, Color.alpha(shown.getPixel(0, 0))); // a round corner
		assertEquals(255, Color.alpha(shown.getPixel(39, 0))); // the corner by the user's head
		// The middle keeps the picture's colour through the SRC_IN mask.
		assertEquals(Color.BLUE, shown.getPixel(20, 15));
	}

	@Test
	public void cancelledPickClosesTheProgressDialogAndAddsNothing() {
		tap(R.id.buttom_add_new);
		click(R.id.right_add, R.id.right_edit_picture);
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(5, asked.requestCode);
		// A cancelled result carries no data.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		// No idle is needed here, because the dialog is closed within the result call itself.
		assertFalse(activity.mProgressDialog.isShowing());
		assertTrue(items().isEmpty());
	}

	@Test
	public void newAgainWithItemsAsksAndOkClears() {
		tap(R.id.buttom_add_new);
		click(R.id.left_add, R.id.left_edit_voice);
		// With items present, tapping new dialogue asks first instead of clearing.
		tap(R.id.buttom_add_new);
		Dialog ask = ShadowDialog.getLatestDialog();
		// Cancel keeps the single row.
		click(ask, R.id.btn_cancel);
		assertEquals(1, items().size());
		tap(R.id.buttom_add_new);
		click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
		assertTrue(items().isEmpty());
		assertTrue(view(R.id.buttom_add_new).isSelected());
		click(R.id.right_add, R.id.right_edit_voice); // the first row again, now on the user's side
		ViewGroup row = (ViewGroup) list().getChildAt(0);
		// The head being the row's last child marks a row on the user's side.
		assertEquals(R.id.chat_head, row.getChildAt(row.getChildCount() - 1).getId());
	}

	@Test
	public void headPicturesFromGalleryAndCameraAreCroppedSavedAndShown() throws Exception {
		// Needed for the camera half of this test.
		MediaScanner.install();
		click(R.id.left_chat_head);
		click(ShadowDialog.getLatestDialog(), R.id.set_pic_dialog_gallery);
		Uri picture = galleryPicture(80, 80);
		// 12 is the gallery request for the left head. Its result starts the crop, which is
		// answered with code 3.
		answer(12, new Intent().setData(picture));
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// The crop result carries the cropped bitmap in "data", and it is saved as otherhead.jpg
		// and cached under that path.
		Intent crop = answer(3, new Intent().putExtra("data", cropped));
		assertEquals(picture, crop.getData());
		String otherHead = ImageUtil.getSavePath("otherhead.jpg", activity);
		assertTrue(new File(otherHead).exists());
		// The cache holds the same bitmap object that the result carried.
		assertEquals(cropped, ImageUtil.getBitmapFromCache(otherHead));
		controller.pause().resume();
		// After pause and resume, the left head is a bitmap drawable rather than a resource one.
		assertTrue(((ImageView) view(R.id.left_chat_head)).getDrawable() instanceof BitmapDrawable);

		click(R.id.right_chat_head);
		click(ShadowDialog.getLatestDialog(), R.id.set_pic_dialog_camera);
		// 15 is the camera request for the right head. Its result carries no data, and the intent
		// it came from must name an output URI.
		assertNotNull(answer(15, null).getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		crop = answer(2, new Intent().putExtra("data", cropped));
		assertNotNull(crop.getData());
		// The crop works on the camera URI kept by AppConfig, and its result replaces myhead.jpg
		// in the cache.
		assertEquals(AppConfig.getAppConfig(activity).getPhotoUri(), crop.getData());
		assertEquals(cropped, ImageUtil.getBitmapFromCache(ImageUtil.getSavePath("myhead.jpg", activity)));
	}

	/**
	 * Taps show, then draws the whole window once, which runs ClipScreenLayout's capture pass.
	 */
	private void preview() {
		tap(R.id.buttom_show);
		View screen = activity.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void previewCapturesTheScreenAndBackRestoresTheMode() {
		tap(R.id.buttom_add_new);
		preview();
		assertEquals("Ann", ((TextView) view(R.id.othername)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.weixin_top_layout).getVisibility());
		assertEquals(View.GONE, view(R.id.weixin_top_edit_layout).getVisibility());
		// The chat time shows two-digit hours and minutes.
		assertTrue(((TextView) view(R.id.listchattime)).getText().toString().matches("\\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, view(R.id.buttom_chat_view).getVisibility());
		assertEquals(View.GONE, view(R.id.main_buttom).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.save_layout).getVisibility());
		ClipScreenLayout top = view(R.id.main_top);
		// The capture was made during the draw that preview forced.
		assertNotNull(top.mClipBitmap);
		assertNotNull(top.getAnimation());
		assertNotNull(view(R.id.priview_border_layout).getAnimation());
		// In preview the capture layout takes every touch, so the dialogue cannot be edited.
		assertTrue(top.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

		// Going back from preview undoes each change: the bars, the animation, the touch blocking,
		// and the selected mode button.
		view(R.id.buttom_comeback).performClick();
		assertEquals(View.VISIBLE, view(R.id.main_buttom).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.weixin_top_edit_layout).getVisibility());
		assertEquals(View.GONE, view(R.id.buttom_chat_view).getVisibility());
		assertNull(top.getAnimation());
		assertTrue(view(R.id.buttom_add_new).isSelected());
		assertFalse(top.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
	}

	@Test
	public void showWithABlankNameAsksForItAndStays() {
		((EditText) view(R.id.edit_othername)).setText("  ");
		// A name that is blank after trimming stops the preview: a toast shows and the bar stays.
		tap(R.id.buttom_show);
		assertEquals("请编辑对方昵称", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(R.id.main_buttom).getVisibility());
		assertFalse(view(R.id.buttom_show).isSelected());
	}

	@Test
	public void saveStoresTheCaptureAndOpensTheShareScreen() {
		// Before any preview there is no capture, so saving shows a toast and starts nothing.
		view(R.id.buttom_save).performClick();
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// After a capture, saving writes dialogue_share.jpg and moves on to ShareActivity.
		preview();
		view(R.id.buttom_save).performClick();
		assertEquals("图片已保存至相册中", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(ImageUtil.getSavePath("dialogue_share.jpg", activity)).exists());
		assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void secondBackWithinTwoSecondsLeaves() throws Exception {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Waiting past two seconds makes the first press stale, so the next press counts as a
		// first one again and only shows the toast.
		Thread.sleep(2100);
		ShadowToast.reset();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// A press within two seconds of the previous one finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void editDialogRefusesEmptyText() {
		tap(R.id.buttom_add_new);
		click(R.id.right_add, R.id.right_chat_text_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Empty text keeps the dialog open and adds nothing.
		click(dialog, R.id.btn_ok);
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(items().isEmpty());
	}

	@Test
	public void amountDialogCutsToTwoDecimalsAndHandsTheAmountOn() {
		List<Message> sent = new ArrayList<>();
		// Copies of the messages are recorded, because a Message is recycled after handleMessage
		// returns.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent.add(Message.obtain(msg));
			}
		};
		SendMoneyEditDialog dialog = new SendMoneyEditDialog(activity, handler);
		dialog.setInputRole(1);
		dialog.show();
		click(dialog, R.id.send_money_btn_ok);
		assertEquals("输入红包金额不能为空", ShadowToast.getTextOfLatestToast());
		EditText amount = dialog.findViewById(R.id.input_othername);
		// The field trims input as it is typed: digits past two decimals are dropped, and a longer
		// number keeps only its first ten digits.
		amount.setText("12.345");
		assertEquals("12.34", amount.getText().toString());
		amount.setText("123456789012");
		assertEquals("1234567890", amount.getText().toString());
		amount.setText("8.5");
		click(dialog, R.id.send_money_btn_ok);
		assertEquals(1, sent.size());
		// what matches the role set with setInputRole, arg1 is 6, and obj is the amount text as it
		// was typed.
		assertEquals(1, sent.get(0).what);
		assertEquals(6, sent.get(0).arg1);
		assertEquals("8.5", sent.get(0).obj);
		assertFalse(dialog.isShowing());
	}
}
