/*
 * Shows the first-launch guide. An oval background animates in, and only when it is done does the
 * enter button appear. Tapping the button plays the oval's reverse animation, and the activity
 * finishes when that ends. Every way out, the back key included, goes through finish, which
 * records the version.
 */
package com.dravinex.dialoguemaker.activity;

import android.os.Bundle;
import android.view.View;

import com.dravinex.dialoguemaker.R;
import com.dravinex.dialoguemaker.view.GuideOvalBg;

/**
 * The first-launch guide. Leaving it stores guideVersion 4 in MyPref, so StartActivity opens it
 * only once.
 */
public class GuideActivity extends BaseActivity {
	public static final int GUIDE_VERSION = 4;
	private GuideOvalBg mOvalBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mOvalBg = (GuideOvalBg) findViewById(R.id.guide_bg);
		final View enter = findViewById(R.id.guide_enter);
		// The way out shows once the oval has come down, so that reserve never runs against anima.
		mOvalBg.anima(new GuideOvalBg.AnimaFinishListener() {
			@Override
			public void animaFinish() {
				enter.setVisibility(View.VISIBLE);
			}
		});
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOvalBg.reserve(new GuideOvalBg.AnimaFinishListener() {
					@Override
					public void animaFinish() {
						// finish waits for the reverse animation to end, so the screen does not
						// close while the oval is still moving.
						finish();
					}
				});
			}
		});
	}

	@Override
	public void finish() {
		// The version is stored here rather than in the click handler, so every way of leaving the
		// guide is recorded.
		getSharedPreferences("MyPref", MODE_PRIVATE).edit().putInt("guideVersion", GUIDE_VERSION).commit();
		super.finish();
	}
}
