/*
 * Turns a bitmap into bytes for saving and sharing. snapshot writes a JPEG to a fixed file and
 * copies it into the system gallery, and bmpToByteArray encodes a bitmap as PNG bytes in memory.
 */
package com.dravinex.dialoguemaker.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtil {
	private static final String TAG = "ShareUtil";

	/**
	 * Writes the capture as dialogue_share.jpg, the file that both shares read, and inserts it
	 * into the gallery. Says whether both worked.
	 */
	public static boolean snapshot(Activity activity, Bitmap bitmap, int quality) {
		String path = ImageUtil.getSavePath("dialogue_share.jpg", activity);
		try {
			FileOutputStream out = new FileOutputStream(path);
			// compress reports false when encoding fails. The stream is still closed and the
			// gallery insert is still tried.
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			// insertImage copies the written file into the MediaStore and gives null when the
			// insert fails.
			String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), path,
					"dialogue_share", null);
			return written && url != null;
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}

	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens after compress, because the bytes are already in output. The caller
		// must not use the bitmap afterwards.
		if (needRecycle) {
			bitmap.recycle();
		}
		return output.toByteArray();
	}
}
