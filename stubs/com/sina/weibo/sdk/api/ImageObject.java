// Stand-in for the Weibo SDK: the members that SinaUtil and ShareActivity call. It hands requests to the Weibo app.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {
	/** The picture as JPEG bytes; null when no bitmap was given. */
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			imageData = out.toByteArray();
		}
	}
}
