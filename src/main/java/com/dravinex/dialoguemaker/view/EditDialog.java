/*
 * A modal dialog that collects one line of text and passes it to the caller's Handler as a Message
 * instead of returning it. The caller picks the role the text belongs to with setInputRole before
 * the user confirms. OK then packs the role, the content type and the text into one message,
 * clears the field and closes. Each show() also schedules a short delayed task on the dialog's own
 * Timer to bring up the soft keyboard for the text field.
 */
package com.dravinex.dialoguemaker.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravinex.dialoguemaker.R;
import com.dravinex.dialoguemaker.activity.MainActivity;
import com.dravinex.dialoguemaker.entity.ChatData;

import java.util.Timer;
import java.util.TimerTask;

public class EditDialog extends Dialog {
	private ImageView OkButton, CancelButton;
	private EditText inputName;
	private Activity mActivity;
	/**
	 * Sent as Message.what on confirm. It stays 0 unless setInputRole is called and keeps its last
	 * value when the dialog is reused.
	 */
	private int inputRole = 0;
	private Handler mHandler;

	/**
	 * One Timer per dialog, created in the constructor and reused by every show() call; its tasks
	 * run on the timer's background thread.
	 */
	public Timer mTimer;

	public EditDialog(Activity context, Handler mHandler) {
		super(context, R.style.dialog);
		this.setContentView(R.layout.edit_dialog);
		// Touching outside does not close the dialog; OK with text, Cancel or another dismiss call
		// does.
		this.setCanceledOnTouchOutside(false);

		this.mHandler = mHandler;
		this.mActivity = context;
		initView();

		mTimer = new Timer();
	}

	public void setInputRole(int role) {
		inputRole = role;
	}

	private void initView() {
		inputName = (EditText) findViewById(R.id.input_othername);
		OkButton = (ImageView) findViewById(R.id.btn_ok);
		CancelButton = (ImageView) findViewById(R.id.btn_cancel);

		OkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String editContent = inputName.getEditableText().toString();
				// Only null or zero-length text counts as empty here, so text made only of spaces
				// is still sent.
				if (!TextUtils.isEmpty(editContent)) {
					Message message = mHandler.obtainMessage();
					message.arg1 = ChatData.TEXT_TYPE;
					message.what = inputRole;
					message.obj = editContent;
					mHandler.sendMessage(message);
					// Clearing the field before dismiss makes the next show() start empty.
					inputName.setText("");
					dismiss();
				} else {
					Toast.makeText(getContext(), "输入内容不能为空",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		CancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditDialog.this.dismiss();

			}
		});
	}

	@Override
	public void show() {
		super.show();
		inputName.requestFocus();

		// Delay so the soft keyboard opens after the dialog is shown
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Log.i("软件盘", "执行了");
				// This runs on the Timer thread 50 ms after scheduling, not on the main thread.
				MainActivity.showInput(inputName, mActivity);
			}
		}, 50);
	}
}
