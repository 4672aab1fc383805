/*
 * Moves bitmaps between files, a shared memory cache, and the shapes the chat screen draws.
 * Pictures are saved as JPEG in the app's external files folder and cached under their absolute
 * path, while picked pictures are cached under their URI string, so a lookup must use the same key
 * that was stored. The conversion helpers size their results from dp constants through
 * AppConfig.dip2px. rotateImage hands back its input untouched when no turn is needed.
 */
package com.dravinex.dialoguemaker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.util.LruCache;

import com.dravinex.dialoguemaker.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's picture files, one in-memory bitmap cache keyed by string (a file path or a picture's
 * URI), and the conversions of heads and chat pictures.
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";
	/** Side of a head in the list, in dp. */
	private static final int HEAD_SIZE = 40;
	/** Longest side of a picture in a chat bubble, in dp. */
	private static final int CHAT_PICTURE_SIZE = 120;
	/** Corner radius of a picture bubble, in dp. */
	private static final int CORNER_RADIUS = 6;

	/**
	 * The cap is an eighth of the VM's maximum heap, counted in bytes. When it is full, the least
	 * recently used entries are dropped.
	 */
	private static LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Entries are sized by their pixel bytes, so the cap measures memory and not the
			// number of entries: a 60x60 ARGB_8888 bitmap counts as 14400.
			return bitmap.getByteCount();
		}
	};

	/**
	 * The path of a file in the app's own folder.
	 */
	public static String getSavePath(String name, Context context) {
		// Only builds the path. Nothing is created or checked here.
		return new File(context.getExternalFilesDir(null), name).getAbsolutePath();
	}

	/**
	 * A failed load (null) is not cached.
	 */
	public static void addBitmapToCache(String key, Bitmap bitmap) {
		if (bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public static Bitmap getBitmapFromCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Writes the bitmap as a JPEG at getSavePath(name) and caches it under that path.
	 */
	public static void saveAndAddToCache(String name, Bitmap bitmap, Context context) {
		String path = getSavePath(name, context);
		try {
			// Saving under the same name overwrites the earlier file.
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			// A write failure is only logged, and the bitmap is still cached below, so the cache
			// can hold a picture whose file does not exist.
			Log.e(TAG, e.toString());
		}
		addBitmapToCache(path, bitmap);
	}

	public static boolean isFileHave(String path) {
		return new File(path).exists();
	}

	public static Bitmap getBitmap(String path) {
		// Gives null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * The setup screen's head: the centre square of the picture.
	 */
	public static Bitmap covertBitmap(Bitmap bitmap) {
		// The longer side is trimmed evenly at both ends: a 400x200 picture keeps x from 100 to
		// 300 at its full height.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
	}

	/**
	 * A square head at the list's head size.
	 */
	public static Bitmap covertBitmapToHead(Bitmap bitmap, Context context) {
		int size = AppConfig.dip2px(context, HEAD_SIZE);
		// Cropping before scaling means the head is never stretched.
		return Bitmap.createScaledBitmap(covertBitmap(bitmap), size, size, true);
	}

	/**
	 * A picture bubble with round corners. The top corner on the head's side stays square: the
	 * right one for side 0 (the user), the left one for side 1 (the other side).
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int side, Context context) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float radius = AppConfig.dip2px(context, CORNER_RADIUS);
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The rounded rectangle is a mask. SRC_IN below keeps the picture's pixels only where this
		// mask was painted.
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		if (side == 0) {
			// Filling a radius-sized square in the top corner covers that corner's rounding, so
			// the corner stays square.
			canvas.drawRect(width - radius, 0, width, radius, paint);
		} else {
			canvas.drawRect(0, 0, radius, radius, paint);
		}
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * A picked picture shrunk to fit the chat size. It is always a new bitmap, since the caller
	 * recycles the one it passes in.
	 */
	public static Bitmap covertBitmapToNormol(Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return null;
		}
		int max = AppConfig.dip2px(context, CHAT_PICTURE_SIZE);
		// Only ever shrinks. At ldpi, density 0.75, max is 90, so a 400x200 picture gets scale
		// 90/400 = 0.225 and becomes 90x45. A picture already within max keeps scale 1.
		float scale = Math.min(1f, (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// The floor of 1 keeps a very thin picture from rounding down to a zero-sized bitmap,
		// which createBitmap rejects.
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A null source rect draws the whole picture into the destination rect, and the filter
		// flag smooths the downscale.
		new Canvas(output).drawBitmap(bitmap, null, new Rect(0, 0, width, height),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return output;
	}

	/**
	 * Turns the picture upright by the EXIF orientation of the file behind uri.
	 */
	public static Bitmap rotateImage(Bitmap bitmap, Context context, Uri uri) {
		if (bitmap == null) {
			return null;
		}
		int degrees = 0;
		try {
			// Reading through the content resolver's stream also works for content URIs that have
			// no plain file path.
			InputStream in = context.getContentResolver().openInputStream(uri);
			int orientation = new ExifInterface(in).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			in.close();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A turn of 90 or 270 swaps width and height in the result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
