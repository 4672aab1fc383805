/*
 * A picker that lets the user take a photo or choose one from the gallery, using request codes set
 * by the screen that opened it. Instances come from getInstance, which applies the dialog style
 * and stores the type; initView wires both layout rows to onClick. A click goes to choseCamera or
 * choseGallery, which map the type to a request code, start the camera or gallery, then dismiss.
 * Gallery results return to the opening Activity under those codes.
 */
package com.dravinex.dialoguemaker.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dravinex.dialoguemaker.AppConfig;
import com.dravinex.dialoguemaker.R;
import com.dravinex.dialoguemaker.util.ConstantUtil;

public class PicChoseDialog extends Dialog implements View.OnClickListener {
	public static final int START_ACTIVITY_TYPE = 0;
	public static final int MAIN_OWEN_TYPE = 1;
	public static final int MAIN_NONE_OWEN_TYPE = 2;
	/**
	 * While type is INVILD_TYPE every click is ignored and the dialog stays open.
	 */
	public static final int INVILD_TYPE = -1;

	private Context context;
	private View cameraLayout, galleryLayout;

	/**
	 * Set only in the constructor with no setter, so a different type needs a new instance.
	 */
	private int type = INVILD_TYPE;

	private PicChoseDialog(Context context) {
		super(context);
	}

	private PicChoseDialog(Context context, int theme, int type) {
		super(context, theme);
		// choseGallery casts this to Activity, so the context given to getInstance must be an
		// Activity whenever the gallery is used.
		this.context = context;
		this.type = type;
		setContentView(R.layout.set_pic_dialog);
		// Unlike the text dialog, a tap outside closes this one without choosing anything.
		setCanceledOnTouchOutside(true);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		cameraLayout = findViewById(R.id.set_pic_dialog_camera);
		cameraLayout.setOnClickListener(this);

		galleryLayout = findViewById(R.id.set_pic_dialog_gallery);
		galleryLayout.setOnClickListener(this);
	}

	/**
	 * Each call builds a new dialog; nothing is cached.
	 */
	public static PicChoseDialog getInstance(Context context, int type) {
		return new PicChoseDialog(context,
				R.style.dialog, type);
	}

	@Override
	public void onClick(View v) {

		// Any other value outside the three known types passes this check and reaches the chooser
		// methods, which start nothing and then dismiss.
		if (type != INVILD_TYPE) {
			switch (v.getId()) {
			case R.id.set_pic_dialog_camera:
				this.choseCamera();
				break;
			case R.id.set_pic_dialog_gallery:
				this.choseGallery();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 选择图库
	 */
	private void choseGallery() {
		// 开启图库
		if (type == START_ACTIVITY_TYPE) {
			// 从开始界面进入
			Intent intent = AppConfig.enterMediaStore();
			((Activity) context).startActivityForResult(intent, 0);
		} else if (type == MAIN_OWEN_TYPE) {
			// 主动更改主角的图标
			Intent intent = AppConfig.enterMediaStore();
			((Activity) context).startActivityForResult(intent, ConstantUtil.MEDIA_STORE_MYHEAD);
		} else if (type == MAIN_NONE_OWEN_TYPE) {
			// 主动更改另外一份的图标
			Intent intent = AppConfig.enterMediaStore();
			((Activity) context).startActivityForResult(intent, ConstantUtil.MEDIA_STORE_HISHEAD);
		}

		// Dismiss runs for every type that reaches here, even when no branch matched.
		this.dismiss();
	}

	/**
	 * 选择相机
	 */
	private void choseCamera() {
		// From the start screen the camera uses request code 1, while its gallery request uses 0.
		if (type == START_ACTIVITY_TYPE) {
			// 从开始界面进入
			AppConfig.getAppConfig(context).enterCamera(context, 1);
		} else if (type == MAIN_OWEN_TYPE) {
			// 主动更改主角的图标
			AppConfig.getAppConfig(context).enterCamera(context, ConstantUtil.CAMERA_MYHEAD);
		} else if (type == MAIN_NONE_OWEN_TYPE) {
			// 主动更改另外一份的图标
			AppConfig.getAppConfig(context).enterCamera(context, ConstantUtil.CAMERA_HISHEAD);
		}
		this.dismiss();
	}

}
