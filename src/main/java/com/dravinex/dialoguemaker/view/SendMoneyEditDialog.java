/*
 * Dialog for entering a transfer amount. A text watcher cuts the typed value to two decimal
 * places, and a filter caps it at 10 characters. OK posts the amount as a Message to the handler
 * given at construction, with arg1 set to the transfer type and what set to the role from
 * setInputRole, then clears and closes. Showing the dialog clears and focuses the field, then
 * after 50 ms on a Timer thread asks MainActivity to show the keyboard.
 */
package com.dravinex.dialoguemaker.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class SendMoneyEditDialog extends Dialog {

	private Handler mHandler;

	private ImageView OkButton;
	private ImageView CancelButton;

	private EditText inputName;
	/**
	 * Defaults to 0; copied into msg.what on OK so the handler receives the role.
	 */
	private int inputRole = 0;
	
	private Activity mActivity;

	public SendMoneyEditDialog(Activity context, Handler handler) {
		super(context, R.style.dialog);
		setContentView(R.layout.send_money_edit_dialog);
		this.setCanceledOnTouchOutside(false);

		mHandler = handler;
		mActivity = context;

		initView();

		mTimer = new Timer();
	}

	public void setInputRole(int role) {
		this.inputRole = role;
	}

	public Timer mTimer;

	private void initView() {

		inputName = (EditText) findViewById(R.id.input_othername);
		
		inputName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString().trim();
				if (text != null && !text.equals("")) {
					if (text.contains(".")) { // 包含小数点
						
						// Counts digits after the dot: for "12.345", length 6 minus 1 minus dot
						// index 2 gives 3, which is over 2, so the text is cut to "12.34".
						if (text.length() - 1 - text.indexOf(".") > 2) { // 小数点后2位
							text = text.subSequence(0, text.indexOf(".") + 3).toString();
							// setText runs this watcher again, but the shortened text passes the
							// check, so it does not loop.
							inputName.setText(text);
							inputName.setSelection(text.length());
						}
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// Counts every character, the dot included.
		InputFilter[] filters = {new InputFilter.LengthFilter(10)};
		inputName.setFilters(filters);

		OkButton = (ImageView) findViewById(R.id.send_money_btn_ok);
		CancelButton = (ImageView) findViewById(R.id.send_money_btn_cancel);

		OkButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String money = inputName.getEditableText().toString();
				Log.i("qjq", "money text:" + money);
				// Only emptiness is checked; the amount goes out as the raw string, not parsed.
				if (!TextUtils.isEmpty(money)) {
						Message msg = mHandler.obtainMessage();
						msg.arg1 = ChatData.TRANSFER_TYPE;
						msg.what = inputRole;
						msg.obj = money;
						mHandler.sendMessage(msg);
						inputName.setText("");
						dismiss();

				}else{
					Toast.makeText(getContext(), "输入红包金额不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});

		CancelButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	@Override
	public void show() {
		super.show();
		inputName.setText("");
		inputName.requestFocus();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Log.i("软件盘", "执行了");
				MainActivity.showInput(inputName,mActivity);
			}
		}, 50);
	}

}
