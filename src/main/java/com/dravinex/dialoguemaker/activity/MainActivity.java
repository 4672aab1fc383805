/*
 * Drives the chat-building screen. One list shows either a randomly chosen canned conversation
 * (random mode) or a conversation the user builds (new mode). A bottom bar switches between the
 * modes or enters a preview, where ClipScreenLayout captures the chat area for saving. In new
 * mode, the list footer holds left and right add panels. Their buttons append items through
 * addChatItem in three ways: directly, through messages to handle, or through picked images
 * arriving in onActivityResult. resetlayout then closes the panel. maintype records the active
 * mode, which decides the adapter onResume refreshes and the state Back restores.
 */
package com.dravinex.dialoguemaker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravinex.dialoguemaker.AppConfig;
import com.dravinex.dialoguemaker.R;
import com.dravinex.dialoguemaker.adapter.MessageAdapter;
import com.dravinex.dialoguemaker.adapter.RandomAdapter;
import com.dravinex.dialoguemaker.entity.ChatData;
import com.dravinex.dialoguemaker.util.ActivityManager;
import com.dravinex.dialoguemaker.util.ConstantUtil;
import com.dravinex.dialoguemaker.util.ImageUtil;
import com.dravinex.dialoguemaker.util.LoadImageAsyncTask;
import com.dravinex.dialoguemaker.util.PicChoseDialogFactory;
import com.dravinex.dialoguemaker.util.ShareUtil;
import com.dravinex.dialoguemaker.view.ClipScreenLayout;
import com.dravinex.dialoguemaker.view.ClipScreenLayout.SnapCallable;
import com.dravinex.dialoguemaker.view.EditDialog;
import com.dravinex.dialoguemaker.view.PicChoseDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
	public static final String TAG = "MAINACTIVITY";
	public static final int NEW_TYPE = 0;
	public static final int RANDOM_TYPE = 1;

	/**
	 * Shared by the first pick in setListViewData and by each Random press, to choose one
	 * conversation from chatRandomData.
	 */
	private Random mRandom = new Random();
	// 8 = new conversation mode, 9 = random conversation mode
	private int maintype = ConstantUtil.RANDOM_TYPE;

	/**
	 * The single list on screen; its adapter is swapped between mMessageAdapter and mRandomAdapter
	 * as the mode changes.
	 */
	private ListView mWinXinListView;

	/**
	 * mButtomButtonLinearLayout holds the mode buttons and mButtomSaveFrameLayout the save/back
	 * pair. Preview shows the second and hides the first, and Back reverses this.
	 */
	private FrameLayout mButtomSaveFrameLayout;
	private LinearLayout mButtomButtonLinearLayout;

	/**
	 * Captures the chat area: preview arms it through setClipScreen, and Save reads its
	 * mClipBitmap.
	 */
	private ClipScreenLayout mMainSnapLayout;

	private ImageView mShowView;
	private ImageView mNewView;
	private ImageView mRandomView;

	private ImageView mSaveView;
	private ImageView mBackView;

	private LayoutInflater layoutInflater;
	/**
	 * Holds the user-built conversation. Its list survives mode switches and is cleared only from
	 * the confirm dialog in showAlertDialog.
	 */
	private MessageAdapter mMessageAdapter;
	/**
	 * Shows the canned conversation; each Random press passes a newly picked conversation to
	 * setChatS instead of creating a new adapter.
	 */
	private RandomAdapter mRandomAdapter;
	private EditText mEditOtherName;
	private TextView mShowOtherName;
	private RelativeLayout mTopEditLayout;
	private RelativeLayout mTopShowLayout;

	private Animation mScaleAnimation;
	private Animation mPriviewBorderAnimation;

	/**
	 * Picker opened from the right (own) head; noneOwenDialog is opened from the left head.
	 */
	private PicChoseDialog owenDialog;

	/**
	 * Footer holding the left and right add panels. It is visible only in new mode and hidden
	 * during preview.
	 */
	private RelativeLayout mListfooter;

	private ImageView leftAdd;
	private ImageView rightAdd;

	private ImageView leftAddHead;
	private ImageView rightAddHead;

	private RelativeLayout leftAddLayout;
	private RelativeLayout rightAddLayout;

	/* get time */
	private TextView mChatTime;

	// <= for winxin listhead
	private RelativeLayout mListHead;

	/**
	 * All canned conversations, loaded once in setListViewData; cd is the one currently shown.
	 */
	private ArrayList<ChatData> chatRandomData;
	private ChatData cd;
	/**
	 * dialog
	 */
	public ProgressDialog mProgressDialog;
	private AlertDialog mAlertDialog;
	/**
	 * Text input dialog. It is given handle, whose handleMessage turns role/type messages into
	 * list items, and setInputRole sets the side before each show.
	 */
	private EditDialog mEditDialog;

	private PicChoseDialog noneOwenDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivityToStack(this);
		// 没有自己的头像或对方昵称时开启StartActivity
		openStartActivityIfNeeded();
		setContentView(R.layout.activity_main);
		layoutInflater = LayoutInflater.from(this);
		// Order matters. initListView assigns the bottom layouts and the footer that initBottom
		// and setSaveAndBack use, and initBottom must find mRandomView before setListViewData
		// marks it selected.
		initTop();
		initListView();
		initBottom();
		setListViewData();
		initDialog();
		initPriview();
		initChoseDialogs();
	}

	private void initChoseDialogs() {
		// Each dialog is created only once per activity instance; later calls keep the existing
		// one.
		if (owenDialog == null) {
			owenDialog = PicChoseDialogFactory.getInstance().createOwenDialog(
					this);
		}
		if (noneOwenDialog == null) {
			noneOwenDialog = PicChoseDialogFactory.getInstance()
					.createNoneOwenDialog(this);
		}
	}
	private void showOwenDialog(){
		owenDialog.show();
	}
	private void showNoneOwenDialog(){
		noneOwenDialog.show();
	}

	private void initTop() {
		mTopEditLayout = (RelativeLayout) findViewById(R.id.weixin_top_edit_layout);
		mTopShowLayout = (RelativeLayout) findViewById(R.id.weixin_top_layout);
		mShowOtherName = (TextView) findViewById(R.id.othername);
		mEditOtherName = (EditText) findViewById(R.id.edit_othername);
		// Every edit is saved, trimmed, to AppConfig, where openStartActivityIfNeeded checks it.
		// The setText calls in initTop and onResume also pass through this watcher.
		mEditOtherName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				AppConfig.getAppConfig(MainActivity.this).setHisName(
						s.toString().trim());
			}
		});

		// An empty saved name leaves the field untouched.
		if (!AppConfig.getAppConfig(this).getHisName().equals(""))
			mEditOtherName.setText(AppConfig.getAppConfig(this).getHisName());
	}

	private void initPriview() {
		mScaleAnimation = AnimationUtils.loadAnimation(this,
				R.anim.priview_image_scale);
		mPriviewBorderAnimation = AnimationUtils.loadAnimation(this,
				R.anim.priview_layout_scale);
	}

	private void initListView() {
		mWinXinListView = (ListView) findViewById(R.id.weixin_listview);
		mMessageAdapter = new MessageAdapter(this);
		mListfooter = (RelativeLayout) layoutInflater.inflate(
				R.layout.listfooter, null);
		mListHead = (RelativeLayout) layoutInflater.inflate(R.layout.listhead,
				null);
		// The footer is attached before setListViewData sets the first adapter, since older
		// ListView versions reject addFooterView after setAdapter.
		mWinXinListView.addFooterView(mListfooter);
		// The header is only inflated here. It joins the list when preview starts and is removed
		// by Back.
		mChatTime = (TextView) mListHead.findViewById(R.id.listchattime);
		initFooterAddLayout();

		mButtomButtonLinearLayout = (LinearLayout) findViewById(R.id.main_buttom);
		mButtomSaveFrameLayout = (FrameLayout) findViewById(R.id.save_layout);

		mMainSnapLayout = (ClipScreenLayout) findViewById(R.id.main_top);
	}

	private void initDialog() {
		// Created once and reused by showAlertDialog, which installs its own layout on each show.
		mAlertDialog = new AlertDialog.Builder(this).create();
		mProgressDialog = new ProgressDialog(MainActivity.this);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMessage("正在打开相册...");
		// handle is an instance field initialised during construction, so it is already non-null
		// when onCreate gets here.
		mEditDialog = new EditDialog(this, handle);
		mEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				// Hides the keyboard 50 ms after the edit dialog closes, with the work scheduled
				// on the dialog's Timer.
				mEditDialog.mTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						MainActivity.hideInput(MainActivity.this);
					}
				}, 50);
			}
		});
	}

	private void initBottom() {
		setSaveAndBack();
		mShowView = (ImageView) findViewById(R.id.buttom_show);
		mNewView = (ImageView) findViewById(R.id.buttom_add_new);
		mRandomView = (ImageView) findViewById(R.id.buttom_add_random);
		// A single listener on the whole bar hit-tests the raw touch point against each button,
		// instead of giving each button its own click listener. It returns true for every event,
		// so the bar consumes all touches, and only ACTION_DOWN triggers an action.
		mButtomButtonLinearLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				Log.e(TAG, "touch x = " + x + " y = " + y);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isTouchPointInView(mNewView, x, y)) {
						// Pressing New while already in new mode with items asks whether to clear
						// them. Otherwise it only switches mode and keeps any earlier items.
						// Either way the message adapter is shown with its footer.
						if (maintype == ConstantUtil.NEW_TYPE
								&& mMessageAdapter.getCts().size() > 0) {
							showAlertDialog();
						} else {
							maintype = ConstantUtil.NEW_TYPE;
						}
						setBottomButtonState(true, false, false);
						mWinXinListView.setAdapter(mMessageAdapter);
						mListfooter.setVisibility(View.VISIBLE);
						reseverOtherName();
					} else if (isTouchPointInView(mRandomView, x, y)) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							maintype = ConstantUtil.RANDOM_TYPE;
							setBottomButtonState(false, true, false);
							// Picks a fresh canned conversation on every press. chatRandomData
							// must be non-empty, because Random.nextInt(0) throws
							// IllegalArgumentException.
							cd = chatRandomData.get(mRandom
									.nextInt(chatRandomData.size()));
							mRandomAdapter.setChatS(cd.getChatDatas());
							mListfooter.setVisibility(View.GONE);
							mWinXinListView.setAdapter(mRandomAdapter);
						}

					} else if (isTouchPointInView(mShowView, x, y)) {
						// Preview needs a non-empty trimmed nickname. A blank one shows a toast
						// and consumes the touch without changing any state.
						String otherName = mEditOtherName.getEditableText()
								.toString().trim();
						if (null == otherName || otherName.equals("")) {
							Toast.makeText(getApplicationContext(),
									"请编辑对方昵称", Toast.LENGTH_SHORT).show();
							return true;
						}
						/* 设置底部按键 */
						setBottomButtonState(false, false, true);
						/* 显示对方昵称 */
						showOtherName(otherName);
						mButtomButtonLinearLayout.setVisibility(View.GONE);
						mButtomSaveFrameLayout.setVisibility(View.VISIBLE);
						// The header shows the current wall-clock time from getNowTime, e.g.
						// 09:41.
						mChatTime.setText(getNowTime());
						// The header is added only when the list is at its top, the same condition
						// Back checks before removing it.
						if (mWinXinListView.getFirstVisiblePosition() == 0) {
							mWinXinListView.addHeaderView(mListHead);
						}
						findViewById(R.id.buttom_chat_view).setVisibility(
								View.VISIBLE);
						mListfooter.setVisibility(View.GONE);
						/* 截图 */
						mMainSnapLayout.setInterceptTouchEvent(true);
						// The callback starts the border and scale preview animations; Back clears
						// both.
						mMainSnapLayout.setClipScreen(true);
						mMainSnapLayout
								.setmSnapCallable(new SnapCallable() {

									@Override
									public void snapAfter() {
										findViewById(
												R.id.priview_border_layout)
												.startAnimation(
														mPriviewBorderAnimation);
										mMainSnapLayout
												.startAnimation(mScaleAnimation);
									}
								});
					}

				}
				return true;
			}
		});
	}

	private void setSaveAndBack() {
		mBackView = (ImageView) findViewById(R.id.buttom_comeback);
		mSaveView = (ImageView) findViewById(R.id.buttom_save);
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undoes each preview step. It restores the bars, removes the header under the
				// same top-of-list condition, stops interception and both animations, and restores
				// the footer and selected button from maintype.
				mButtomButtonLinearLayout.setVisibility(View.VISIBLE);
				mButtomSaveFrameLayout.setVisibility(View.GONE);
				if (mWinXinListView.getFirstVisiblePosition() == 0) {
					mWinXinListView.removeHeaderView(mListHead);
				}
				mMainSnapLayout.setInterceptTouchEvent(false);
				mMainSnapLayout.clearAnimation();
				findViewById(R.id.priview_border_layout).clearAnimation();

				if (maintype == ConstantUtil.NEW_TYPE) {
					mListfooter.setVisibility(View.VISIBLE);
					setBottomButtonState(true, false, false);
				} else {
					setBottomButtonState(false, true, false);
				}
				reseverOtherName();
				findViewById(R.id.buttom_chat_view).setVisibility(View.GONE);
			}
		});

		mSaveView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// mClipBitmap is filled by ClipScreenLayout's capture. If nothing has been
					// captured yet, the same failure toast appears as for a failed write.
					if (mMainSnapLayout.mClipBitmap != null) {
						boolean isSuccess = ShareUtil.snapshot(
								MainActivity.this, mMainSnapLayout.mClipBitmap,
								80);
						if (!isSuccess) {
							Toast.makeText(getApplicationContext(), "保存失败",
									Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(getApplicationContext(),
									"图片已保存至相册中", Toast.LENGTH_LONG).show();
							// ShareActivity opens only after a successful write. Any exception in
							// this handler is printed and swallowed, so no toast appears.
							Intent intent = new Intent(MainActivity.this,
									ShareActivity.class);
							startActivity(intent);
						}
					} else {
						Toast.makeText(getApplicationContext(), "保存失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initFooterAddLayout() {
		leftAdd = (ImageView) mListfooter.findViewById(R.id.left_add);
		rightAdd = (ImageView) mListfooter.findViewById(R.id.right_add);

		leftAddHead = (ImageView) mListfooter.findViewById(R.id.left_chat_head);
		rightAddHead = (ImageView) mListfooter
				.findViewById(R.id.right_chat_head);
		setAddLeftHead();
		setAddRightHead();

		leftAddLayout = (RelativeLayout) mListfooter
				.findViewById(R.id.left_add_layout);
		rightAddLayout = (RelativeLayout) mListfooter
				.findViewById(R.id.right_add_layout);
		// The footer starts hidden because the screen opens in random mode; New makes it visible.
		mListfooter.setVisibility(View.GONE);

		leftAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the left panel hides both add buttons and the opposite head, so only one
				// panel is open at a time; resetlayout undoes this.
				leftAddLayout.setVisibility(View.VISIBLE);
				rightAddLayout.setVisibility(View.GONE);

				leftAdd.setVisibility(View.GONE);
				rightAdd.setVisibility(View.GONE);
				rightAddHead.setVisibility(View.GONE);
				mWinXinListView.setSelection(130);
			}
		});
		rightAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				leftAddLayout.setVisibility(View.GONE);
				rightAddLayout.setVisibility(View.VISIBLE);

				leftAdd.setVisibility(View.GONE);
				rightAdd.setVisibility(View.GONE);
				leftAddHead.setVisibility(View.GONE);
				mWinXinListView.setSelection(130);
			}
		});
		leftAddHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNoneOwenDialog();
			}
		});
		rightAddHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showOwenDialog();
			}
		});

		/* 左边的聊天编辑框 */
		leftAddLayout.findViewById(R.id.left_chat_text_layout)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The role is set before show, so the entered text is attributed to the
						// left (other) side.
						mEditDialog.setInputRole(ChatData.OTHER_CHAT);
						mEditDialog.show();
					}
				});

		leftAddLayout.findViewById(R.id.left_edit_picture).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The gallery result arrives in onActivityResult under LEFT_IMAGE_CODE,
						// where the progress dialog shown here is dismissed.
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, ConstantUtil.LEFT_IMAGE_CODE);
						mProgressDialog.show();
					}
				});

		leftAddLayout.findViewById(R.id.left_edit_voice).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 加入左边的语音
						addChatItem(ChatData.OTHER_CHAT, ChatData.VOICE_TYPE, null);
						resetlayout();
					}
				});

		leftAddLayout.findViewById(R.id.left_edit_redpaper).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Voice, red-packet and transfer items carry no content, only a role and a
						// type.
						addChatItem(ChatData.OTHER_CHAT, ChatData.REDPAPER_TYPE, null);
						resetlayout();
					}
				});
		leftAddLayout.findViewById(R.id.left_edit_transfer).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A transfer adds two items in order: the transfer from the left side,
						// then a receipt from the right side.
						addChatItem(ChatData.OTHER_CHAT, ChatData.TRANSFER_TYPE, null);
						addChatItem(ChatData.MY_CHAT, ChatData.RECEIVE_TYPE, null);
						resetlayout();
					}
				});

		/* 右边的聊天编辑框 */
		rightAddLayout.findViewById(R.id.right_chat_text_layout)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditDialog.setInputRole(ChatData.MY_CHAT);
						mEditDialog.show();
					}
				});

		rightAddLayout.findViewById(R.id.right_edit_picture)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, ConstantUtil.RIGHT_IMAGE_CODE);
						mProgressDialog.show();
					}
				});

		rightAddLayout.findViewById(R.id.right_edit_voice).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 加入右边的语音
						addChatItem(ChatData.MY_CHAT, ChatData.VOICE_TYPE, null);
						resetlayout();
					}
				});
		rightAddLayout.findViewById(R.id.right_edit_redpaper).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						addChatItem(ChatData.MY_CHAT, ChatData.REDPAPER_TYPE, null);
						resetlayout();
					}
				});
		rightAddLayout.findViewById(R.id.right_edit_transfer).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Mirror of the left transfer: the right side's transfer first, then the
						// left side's receipt.
						addChatItem(ChatData.MY_CHAT, ChatData.TRANSFER_TYPE, null);
						addChatItem(ChatData.OTHER_CHAT, ChatData.RECEIVE_TYPE, null);
						resetlayout();
					}
				});
		// Delete closes the open panel without adding anything.
		leftAddLayout.findViewById(R.id.left_chat_delete).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						resetlayout();
					}
				});
		rightAddLayout.findViewById(R.id.right_chat_delete).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						resetlayout();
					}
				});
	}

	private void setListViewData() {
		 // Starts in random mode. It picks one canned conversation, shows it and marks the Random
		 // button selected, matching maintype's initial value.
		 chatRandomData = ChatData.getChatItems(this);
		cd = chatRandomData.get(mRandom.nextInt(chatRandomData.size()));
		mRandomAdapter = new RandomAdapter(this, cd.getChatDatas());
		mWinXinListView.setAdapter(mRandomAdapter);
		mRandomView.setSelected(true);
	}

	private void openStartActivityIfNeeded() {
		// Either a missing myhead.jpg or an empty saved nickname on its own triggers
		// StartActivity.
		String savaPath = ImageUtil.getSavePath(
				"myhead.jpg", this);
		File myhead = new File(savaPath);
		if (!myhead.exists()
				|| AppConfig.getAppConfig(this).getHisName().equals("")) {
			Intent intent = new Intent(this, StartActivity.class);
			startActivity(intent);
		}
	}

	private void showAlertDialog() {
		// show() runs before setContentView, so the custom layout replaces the content the dialog
		// installs on first show. The listeners are reattached on every call.
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.alert_common);
		window.setGravity(Gravity.CENTER);
		ImageButton ok = (ImageButton) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming clears the user-built list in place and notifies the adapter; Cancel
				// leaves the list as it is.
				mMessageAdapter.getCts().clear();
				mMessageAdapter.notifyDataSetChanged();
				mAlertDialog.dismiss();
			}
		});
		ImageButton cancel = (ImageButton) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Heads and name are reloaded on every resume, because StartActivity or the crop results
		// may have changed the head files or the nickname.
		setAddLeftHead();
		setAddRightHead();
		// Only the adapter selected by maintype is refreshed.
		if (maintype == ConstantUtil.NEW_TYPE) {
			mMessageAdapter.notifyDataSetChanged();
		} else {
			mRandomAdapter.notifyDataSetChanged();
		}
		// setText also fires the TextWatcher, which writes the value back to AppConfig trimmed.
		mEditOtherName.setText(AppConfig.getAppConfig(this).getHisName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onRause");
	}

	/**
	 * Compares the touch's raw screen coordinates with the view's on-screen box, bounds included.
	 * Example: a view at (100, 1700) measuring 200×120 matches x 100..300 and y 1700..1820, so a
	 * press at (300, 1820) counts as inside.
	 */
	private boolean isTouchPointInView(View view, int x, int y) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];
		Log.e(TAG, "view x = " + location[0] + " y = " + location[1]);
		int right = left + view.getMeasuredWidth();
		int bottom = top + view.getMeasuredHeight();
		if (y >= top && y <= bottom && x >= left && x <= right) {
			return true;
		}
		return false;
	}

	/**
	 * Every call in this class passes exactly one true, so one bottom button appears selected at a
	 * time.
	 */
	private void setBottomButtonState(boolean newButton, boolean randomButton,
			boolean showButton) {
		mRandomView.setSelected(randomButton);
		mNewView.setSelected(newButton);
		mShowView.setSelected(showButton);
	}

	public static void showInput(View view, Activity context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// If the input service is unavailable, nothing happens.
		if (imm != null) {
			imm.showSoftInput(view, 0);
		}
	}

	public static void hideInput(Activity context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Uses the decor view's token, so the keyboard is hidden whichever view holds focus.
			imm.hideSoftInputFromWindow(context.getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}

	/**
	 * Own head for the right side. A cached bitmap is used if present; otherwise the file is
	 * decoded from disk and cached, then shaped by covertBitmapToHead. Without the file, head01 is
	 * shown.
	 */
	private void setAddRightHead(){
		String myHeadPath = ImageUtil.getSavePath("myhead.jpg",
				this);
		if (ImageUtil.isFileHave(myHeadPath)) {
			Log.e(TAG, "savaPath=" + myHeadPath);
			Bitmap tempBitmap = ImageUtil.getBitmapFromCache(myHeadPath);
			if (tempBitmap == null) {
				tempBitmap = ImageUtil.getBitmap(myHeadPath);
				ImageUtil.addBitmapToCache(myHeadPath, tempBitmap);
			}

			rightAddHead.setImageBitmap(ImageUtil.covertBitmapToHead(
					tempBitmap, this));
		} else {
			rightAddHead.setImageResource(R.drawable.head01);
		}
	}
	/**
	 * Same flow for the left head, reading otherhead.jpg and falling back to head02.
	 */
	private void setAddLeftHead(){
		String otherHeadPath = ImageUtil.getSavePath("otherhead.jpg",
				this);
		if (ImageUtil.isFileHave(otherHeadPath)) {
			Log.e(TAG, "savaPath=" + otherHeadPath);
			Bitmap tempBitmap = ImageUtil.getBitmapFromCache(otherHeadPath);
			if (tempBitmap == null) {
				tempBitmap = ImageUtil.getBitmap(otherHeadPath);
				ImageUtil.addBitmapToCache(otherHeadPath, tempBitmap);
			}
			leftAddHead.setImageBitmap(ImageUtil.covertBitmapToHead(
					tempBitmap, this));
		} else {
			leftAddHead.setImageResource(R.drawable.head02);
		}
	}

	/**
	 * Appends to the adapter's list and notifies the list, which otherwise throws if it lays out
	 * before it next measures.
	 */
	public void addChatItem(int role, int type, String content) {
		// content is null for voice, red-packet, transfer and receipt items, and for pictures sent
		// through handle. It holds the text for text items and the URI string for pictures added
		// in onActivityResult.
		ChatData.ChatItem ct = new ChatData.ChatItem();
		ct.role = role;
		ct.type = type;
		ct.content = content;
		mMessageAdapter.getCts().add(ct);
		mMessageAdapter.notifyDataSetChanged();
	}

	// msg.what is the role, msg.arg1 the item type (3 = image, 2 = text)
	public Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message whose arg1 is neither picture nor text adds nothing, but resetlayout still
			// runs. A what matching neither role does nothing.
			switch (msg.what) {
			case ChatData.MY_CHAT: {
				if (msg.arg1 == ChatData.PICTURE_TYPE) {
					addChatItem(ChatData.MY_CHAT, ChatData.PICTURE_TYPE, null);
				} else if (msg.arg1 == ChatData.TEXT_TYPE) {
					// save msg
					String s = (String) msg.obj;
					addChatItem(ChatData.MY_CHAT, ChatData.TEXT_TYPE, s);
				}
				resetlayout();
				break;
			}
			case ChatData.OTHER_CHAT: {
				if (msg.arg1 == ChatData.PICTURE_TYPE) {
					addChatItem(ChatData.OTHER_CHAT, ChatData.PICTURE_TYPE, null);
				} else if (msg.arg1 == ChatData.TEXT_TYPE) {
					// save msg
					String s = (String) msg.obj;
					addChatItem(ChatData.OTHER_CHAT, ChatData.TEXT_TYPE, s);
				}
				resetlayout();
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	private void resetlayout() {
		// Returns the footer to its idle state: both panels hidden and both add buttons and heads
		// visible, then the list scrolls.
		leftAddLayout.setVisibility(View.GONE);
		rightAddLayout.setVisibility(View.GONE);
		leftAdd.setVisibility(View.VISIBLE);
		rightAdd.setVisibility(View.VISIBLE);
		leftAddHead.setVisibility(View.VISIBLE);
		rightAddHead.setVisibility(View.VISIBLE);

		mWinXinListView.setSelection(130);
	}

	private void showOtherName(String otherName) {
		// Preview shows the nickname as fixed text in place of the edit field; reseverOtherName
		// switches back.
		mShowOtherName.setText(otherName);
		mTopEditLayout.setVisibility(View.GONE);
		mTopShowLayout.setVisibility(View.VISIBLE);
	}

	private void reseverOtherName() {
		mTopEditLayout.setVisibility(View.VISIBLE);
		mTopShowLayout.setVisibility(View.GONE);
	}

	public String getNowTime() {
		Calendar calendar = Calendar.getInstance();// 获取系统时间，通过Calendar.getInstance().getTime()
		// Uses the default locale and time zone. HH gives 24-hour time, so 2:05 pm shows as 14:05.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");

		return df.format(calendar.getTime());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.e(TAG, "ActivityResult on");
		// The dialog is dismissed before the result is checked, so a cancelled gallery pick does
		// not leave it showing.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (resultCode != Activity.RESULT_OK) {
			Log.e(TAG, "ActivityResult resultCode error");
			return;
		}
		Bitmap bitmap = null;
		String uriKey = null;
		switch (requestCode) {
		// Setting a head takes two steps. A gallery URI, or a camera photo URI, goes to a crop
		// activity, whose result returns under MYHEAD_CODE or HISHEAD_CODE with the bitmap in the
		// "data" extra.
		case ConstantUtil.MEDIA_STORE_MYHEAD: {
			Uri myHeadUri = data.getData();
			Intent myheadIntent = AppConfig.getAutoPicCrap(myHeadUri,
					getApplicationContext());
			startActivityForResult(myheadIntent, ConstantUtil.MYHEAD_CODE);
			break;
		}
		case ConstantUtil.MEDIA_STORE_HISHEAD: {
			Uri hisHeadUri = data.getData();
			Intent hisHedIntent = AppConfig.getAutoPicCrap(hisHeadUri,
					getApplicationContext());
			startActivityForResult(hisHedIntent, ConstantUtil.HISHEAD_CODE);
			break;
		}
		case ConstantUtil.MYHEAD_CODE: {
			// A null bitmap skips saving. Otherwise the bitmap goes to myhead.jpg, which
			// setAddRightHead reads on the next resume.
			bitmap = data.getParcelableExtra("data");
			if (bitmap != null) {
				ImageUtil.saveAndAddToCache("myhead.jpg",
						bitmap, this);
			}
			break;
		}
		case ConstantUtil.HISHEAD_CODE: {
			bitmap = data.getParcelableExtra("data");
			if (bitmap != null) {
				ImageUtil.saveAndAddToCache("otherhead.jpg",
						bitmap, this);
			}
			break;
		}
		case ConstantUtil.CAMERA_MYHEAD: {
			// This case reads no data URI; the photo URI held in AppConfig is cropped instead, and
			// a null URI skips cropping.
			Uri myHeadUri = AppConfig.getAppConfig(
					getApplicationContext()).getPhotoUri();
			if (myHeadUri != null) {
				AppConfig.cropPic(this, myHeadUri, ConstantUtil.MYHEAD_CODE);
			}
			break;
		}
		case ConstantUtil.CAMERA_HISHEAD: {
			Uri hisHeadUri = AppConfig.getAppConfig(
					getApplicationContext()).getPhotoUri();
			if (hisHeadUri != null) {
				AppConfig.cropPic(this, hisHeadUri, ConstantUtil.HISHEAD_CODE);
			}
			break;
		}
		case ConstantUtil.LEFT_IMAGE_CODE: {

			// The URI string is both the cache key and the item content. On a cache miss, a
			// LoadImageAsyncTask starts with the key and the role as a string, and the item is
			// added at once without waiting for the task.
			uriKey = data.getData().toString();
			bitmap = ImageUtil.getBitmapFromCache(uriKey);
			if (bitmap != null) {
				addChatItem(ChatData.OTHER_CHAT, ChatData.PICTURE_TYPE, uriKey);
			} else {
				new LoadImageAsyncTask(this, mMessageAdapter).execute(uriKey,
						String.valueOf(ChatData.OTHER_CHAT));
				addChatItem(ChatData.OTHER_CHAT, ChatData.PICTURE_TYPE, uriKey);
			}
			resetlayout();
			break;
		}
		case ConstantUtil.RIGHT_IMAGE_CODE: {
			uriKey = data.getData().toString();
			bitmap = ImageUtil.getBitmapFromCache(uriKey);
			if (bitmap != null) {
				addChatItem(ChatData.MY_CHAT, ChatData.PICTURE_TYPE, uriKey);
			} else {
				new LoadImageAsyncTask(this, mMessageAdapter).execute(uriKey,
						String.valueOf(ChatData.MY_CHAT));
				addChatItem(ChatData.MY_CHAT, ChatData.PICTURE_TYPE, uriKey);
			}
			resetlayout();
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// Back exits only when pressed twice within 2000 ms, and because exitTime starts at 0,
			// the first press always shows the toast. Presses at t and t+1500 exit; presses at t
			// and t+2500 show the toast again and restart the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				ActivityManager.getInstance().exitApp();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Time of the last Back press that showed the exit toast.
	 */
	private long exitTime = 0;
}
