/*
 * First screen, where the user picks a head picture and enters a name before continuing. onCreate
 * adds the activity to the ActivityManager stack and wires the views in init, which also deletes
 * any earlier myhead.jpg, so a new picture must be chosen in each session. It then opens the guide
 * if the stored guide version differs. Picture results come back through onActivityResult: gallery
 * (0) and camera (1) results go to cropPic under MYHEAD_CODE, and the cropped bitmap is shown and
 * saved as myhead.jpg. The start button needs both a name and that file before it stores the name
 * in AppConfig and finishes. The back key exits the whole app.
 */
package com.dravinex.dialoguemaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravinex.dialoguemaker.AppConfig;
import com.dravinex.dialoguemaker.R;
import com.dravinex.dialoguemaker.util.ActivityManager;
import com.dravinex.dialoguemaker.util.ConstantUtil;
import com.dravinex.dialoguemaker.util.ImageUtil;
import com.dravinex.dialoguemaker.util.PicChoseDialogFactory;
import com.dravinex.dialoguemaker.view.PicChoseDialog;

import java.io.File;

public class StartActivity extends  BaseActivity{
	private ImageView mHeadView;
	private EditText mNameText;
	private TextView mStartView;
	private PicChoseDialog choseDialog;
	private static final String TAG = "StartActivity";
	private Bitmap mHeadBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		ActivityManager.getInstance().addActivityToStack(this);
		init();
		enterGuideIfNeeded();
	}

	private void enterGuideIfNeeded(){
		// If nothing was ever stored, the default 0 is compared. Any value other than
		// GuideActivity.GUIDE_VERSION launches the guide.
		int guideVersion = getSharedPreferences("MyPref", MODE_PRIVATE).getInt("guideVersion", 0);
		Log.e(TAG, "FirstEnter");
		if(guideVersion!=GuideActivity.GUIDE_VERSION){
			Intent intent = new Intent(StartActivity.this,GuideActivity.class);
			// With FORWARD_RESULT, any result GuideActivity sets goes to whoever started
			// StartActivity, not to StartActivity itself.
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			this.overridePendingTransition(android.R.anim.fade_in , android.R.anim.fade_out);
		}
	}
	
	private void init(){
		// The dialog is built once and then reused for every tap on the head view.
		if(choseDialog == null)
		{
			choseDialog= PicChoseDialogFactory.getInstance().createStartActivityDialig(StartActivity.this);
		}
		mHeadView = (ImageView) findViewById(R.id.settinghead);
		mNameText = (EditText) findViewById(R.id.settingname);
		mStartView = (TextView) findViewById(R.id.start);
		mHeadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!choseDialog.isShowing()){
					 choseDialog.show();
				 }
				AppConfig.isSystemHasPic(getApplicationContext());
			}
		});
		//删除之前头像
		final String savaPath = ImageUtil.getSavePath("myhead.jpg", StartActivity.this);
		final File myhead = new File(savaPath);
		Log.i("qjq", "path:" + myhead.getAbsolutePath());
		// After this deletion, the start button's myhead.exists() check passes only once a crop
		// result has been saved again through onActivityResult.
		if(myhead.exists()){
			myhead.delete();
		}
		mStartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				    String editname = mNameText.getEditableText().toString();
				    // An empty name shows the set-name toast, and the head file is not checked
				    // until a name is present.
				    if(editname == null || editname.equals("")){
				    	Toast.makeText(StartActivity.this, getString(R.string.app_set_name), Toast.LENGTH_LONG).show();
				    }else{
				    	if(!myhead.exists()){
				    		Toast.makeText(StartActivity.this, getString(R.string.app_set_pic), Toast.LENGTH_LONG).show();
				    	}else{
				    	 	AppConfig.getAppConfig(StartActivity.this).setHisName(editname);
				    	 	// mHeadBitmap is assigned only inside setHeadView, so the file is
				    	 	// decoded, shown and cached once, just before finishing.
				    	 	if(mHeadBitmap == null){
				    	 		setHeadView(savaPath);
				    	 	}
				    		finish();
				    	}
				    }
			}
		});
	}

	/**
	 * Decodes the saved file and shows a converted copy, but caches the unconverted bitmap under
	 * the path. MessageAdapter and RandomAdapter look up that same path key.
	 */
	private void setHeadView(String savaPath) {
		mHeadBitmap = ImageUtil.getBitmap(savaPath);
		mHeadView.setImageBitmap(ImageUtil.covertBitmap(mHeadBitmap));
		ImageUtil.addBitmapToCache(savaPath, mHeadBitmap);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results return before data is read, so the branches below may assume
		// a result intent.
		if(resultCode != Activity.RESULT_OK){
			Log.e(TAG, "ActivityResult resultCode error");
			return;
		}
		// 0: gallery, 1: camera, 2: cropped head
		if(requestCode == 0){
			// The gallery Uri from data is sent to cropping, and its result comes back under
			// ConstantUtil.MYHEAD_CODE.
			AppConfig.cropPic(StartActivity.this,data.getData(),ConstantUtil.MYHEAD_CODE);
		}else if(requestCode == ConstantUtil.MYHEAD_CODE){
			Bitmap tempBitmap = data.getParcelableExtra("data");  
			if(tempBitmap != null){
				Log.i("qjq", "w:"+tempBitmap.getWidth()+",h:"+tempBitmap.getHeight());
				mHeadView.setImageBitmap(ImageUtil.covertBitmap(tempBitmap));
				// Saving as myhead.jpg is what later lets the start button's exists() check pass.
				ImageUtil.saveAndAddToCache("myhead.jpg", tempBitmap, StartActivity.this);
			}else{
				Log.i("qjq", "bitmap is null");
			}
		}else if (requestCode == 1){
			// The camera branch uses the Uri kept in AppConfig instead of the result intent; a
			// null Uri skips cropping.
			Uri uri = AppConfig.getAppConfig(getApplicationContext()).getPhotoUri();
			if(uri != null){
				AppConfig.cropPic(StartActivity.this,uri,ConstantUtil.MYHEAD_CODE);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	      // Back asks ActivityManager to exit the app, and the event still goes on to the default
	      // handling.
	      if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	  ActivityManager.getInstance().exitApp();
	      }
	      return super.onKeyDown(keyCode, event);
       }
}
