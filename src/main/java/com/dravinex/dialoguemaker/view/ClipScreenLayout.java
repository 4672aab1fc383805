/*
 * Captures its own content as a bitmap on request by hooking into the draw pass, and can keep
 * touches from its children while a preview is shown. setClipScreen sets a one-shot flag and
 * invalidates the view. The next dispatchDraw then renders the whole view again into a fresh
 * bitmap and notifies the listener.
 */
package com.dravinex.dialoguemaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The part of the main screen that the picture is made of. After setClipScreen(true), its next
 * draw captures it into mClipBitmap and then calls the SnapCallable.
 */
public class ClipScreenLayout extends LinearLayout {
	public Bitmap mClipBitmap;
	private boolean mInterceptTouchEvent;
	private boolean mClipScreen;
	private SnapCallable mSnapCallable;

	public ClipScreenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * While true, touches are kept from the children.
	 */
	public void setInterceptTouchEvent(boolean intercept) {
		mInterceptTouchEvent = intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends every touch to this layout's own onTouchEvent instead of to the
		// children.
		return mInterceptTouchEvent;
	}

	public void setClipScreen(boolean clipScreen) {
		mClipScreen = clipScreen;
		invalidate();
	}

	public void setmSnapCallable(SnapCallable snapCallable) {
		mSnapCallable = snapCallable;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mClipScreen) {
			// Cleared before the draw below, because draw calls dispatchDraw again and would
			// otherwise keep capturing.
			mClipScreen = false;
			// A new bitmap is made on every capture. The view must already be laid out, because a
			// zero width or height makes createBitmap throw.
			mClipBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			draw(new Canvas(mClipBitmap));
			if (mSnapCallable != null) {
				mSnapCallable.snapAfter();
			}
		}
	}

	public interface SnapCallable {
		void snapAfter();
	}
}
