/*
 * Draws a grey circle whose centre starts well above the view, then slides it down or back up on
 * background threads. floatY holds the centre's y and is shared by onDraw and whichever animation
 * thread is running. Each thread steps it every 5 ms and asks for a redraw with postInvalidate.
 * When it is done, it posts the optional AnimaFinishListener to the UI thread. reserve undoes
 * anima: anima stops once the centre reaches -OVER_Y dp, and reserve moves it back to -INIT_Y dp.
 */
package com.dravinex.dialoguemaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dravinex.dialoguemaker.AppConfig;

public class GuideOvalBg extends View {
	public static final int INIT_Y = 280;
	public static final int MOVE_Y = 6;
	public static final int OVER_Y = 90;
	private Paint mPaint = new Paint();
	/**
	 * Centre y in pixels; it is negative, so the centre sits above the view's top edge, and it
	 * starts at -dip2px(INIT_Y).
	 */
	private int floatY;

	@SuppressLint("ResourceAsColor")
	public GuideOvalBg(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuideOvalBg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.parseColor("#dadada"));
		floatY = -AppConfig.dip2px(context, INIT_Y);
	}

	public GuideOvalBg(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius is width × √2, e.g. a width of 100 gives about 141.4, so the circle covers
		// the full width even with its centre above the view.
		float radius = (float) Math.sqrt(getWidth() * getWidth() * 2);
		canvas.drawCircle(getWidth() / 2, floatY, radius, mPaint);
	}

	public void anima(final AnimaFinishListener animaFinishListener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				float moveY = AppConfig.dip2px(getContext(), MOVE_Y);
				// If dip2px maps 1:1, floatY goes -280, -274, … and the loop exits after 32 steps
				// at -88, the first value not below -90. floatY is an int, so adding the float
				// step truncates the sum.
				while (floatY < -AppConfig.dip2px(getContext(), OVER_Y)) {
					floatY += moveY;
					postInvalidate();
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The callback runs on the UI thread, so a listener may touch views; with a null
				// listener the animation just ends.
				post(new Runnable() {

					@Override
					public void run() {
						if (animaFinishListener != null) {
							animaFinishListener.animaFinish();
						}
					}
				});
			}
		}).start();
	}

	public void reserve(final AnimaFinishListener animaFinishListener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				float moveY = AppConfig.dip2px(getContext(), MOVE_Y);
				// In the same 1:1 case, 32 steps of 6 take -88 back to exactly -280.
				while (floatY > -AppConfig.dip2px(getContext(), INIT_Y)) {
					floatY -= moveY;
					postInvalidate();
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				post(new Runnable() {

					@Override
					public void run() {
						if (animaFinishListener != null) {
							animaFinishListener.animaFinish();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Called once on the UI thread when anima or reserve has finished moving the circle.
	 */
	public interface AnimaFinishListener {
		public void animaFinish();
	}
}
