package com.dravinex.dialoguemaker.util;

import android.content.Context;

import com.dravinex.dialoguemaker.view.PicChoseDialog;

public class PicChoseDialogFactory {

	private static PicChoseDialogFactory picChoseDialogFactory;

	private PicChoseDialogFactory() {

	};

	/**
	 * Created lazily with no locking, so callers are expected to stay on one thread.
	 */
	public static PicChoseDialogFactory getInstance() {
		if (picChoseDialogFactory == null) {
			picChoseDialogFactory = new PicChoseDialogFactory();
		}
		return picChoseDialogFactory;
	}

	/**
	 * The 0, 1 and 2 passed by these three methods pick the dialog variant inside PicChoseDialog.
	 */
	public PicChoseDialog createStartActivityDialig(Context context) {
		return PicChoseDialog.getInstance(context, 0);
	}

	public PicChoseDialog createOwenDialog(Context context) {
		return PicChoseDialog.getInstance(context, 1);
	}

	public PicChoseDialog createNoneOwenDialog(Context context) {
		return PicChoseDialog.getInstance(context, 2);
	}
}
