/*
 * Lazily creates one shared factory whose three methods each forward a fixed type constant to
 * PicChoseDialog.getInstance. Callers pick the dialog variant by method rather than by constant.
 */
package com.dravinex.dialoguemaker.util;

import android.content.Context;

import com.dravinex.dialoguemaker.view.PicChoseDialog;

public class PicChoseDialogFactory {

	private static PicChoseDialogFactory picChoseDialogFactory;

	private PicChoseDialogFactory() {

	};

	/**
	 * Builds the instance on the first call and returns that same one on every later call.
	 */
	public static PicChoseDialogFactory getInstance() {
		if (picChoseDialogFactory == null) {
			picChoseDialogFactory = new PicChoseDialogFactory();
		}
		return picChoseDialogFactory;
	}

	public PicChoseDialog createStartActivityDialig(Context context) {
		return PicChoseDialog.getInstance(context, PicChoseDialog.START_ACTIVITY_TYPE);
	}

	public PicChoseDialog createOwenDialog(Context context) {
		return PicChoseDialog.getInstance(context, PicChoseDialog.MAIN_OWEN_TYPE);
	}

	public PicChoseDialog createNoneOwenDialog(Context context) {
		return PicChoseDialog.getInstance(context, PicChoseDialog.MAIN_NONE_OWEN_TYPE);
	}
}
