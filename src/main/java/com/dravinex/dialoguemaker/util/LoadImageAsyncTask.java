/*
 * Loads an image from a content Uri off the main thread and shrinks and rotates it through
 * ImageUtil. It stores the result in ImageUtil's memory cache, keyed by the Uri string, then tells
 * the given adapter to redraw so its rows can pick up the cached bitmap.
 */
package com.dravinex.dialoguemaker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.BaseAdapter;

import java.io.IOException;

public class LoadImageAsyncTask extends AsyncTask<String, Void, Void> {

	private static final String TAG = "LoadImageAsyncTask";
	
	private BaseAdapter listAdapter;

	private Context context;

	public LoadImageAsyncTask(Context context, BaseAdapter listAdapter) {
		this.context = context;
		this.listAdapter = listAdapter;
	}

	@Override
	protected Void doInBackground(String... params) {
		// Only the first parameter is used; a null string skips all work, but the adapter is still
		// refreshed.
		String uriString = params[0];
		if (uriString != null) {
			Uri uri = Uri.parse(uriString);
			Bitmap bitmap = null;
			try {
				bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
			// 压缩图片
			Bitmap covertBitmap = ImageUtil.covertBitmapToNormol(bitmap, context);
			// 旋转图片
			covertBitmap = ImageUtil.rotateImage(covertBitmap, context, uri);
			// 添加图片到内存缓存器
			ImageUtil.addBitmapToCache(uri.toString(), covertBitmap);
			// The full-size decode is freed once the converted copy is cached; the checks skip a
			// failed decode or one already freed.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);		
		listAdapter.notifyDataSetChanged();
	}

}
