/*
 * Share screen that sends content through WXUtil or SinaUtil, depending on which button is tapped.
 * onCreate builds both helpers first, and the click, new-intent and activity-result paths all use
 * sinaUtil without a null check, so that order must hold. Weibo share replies arrive as intents
 * and go to onResponse, which turns the error code into a toast. SSO authorization results are
 * passed from onActivityResult to SinaUtil's handler.
 */
package com.dravinex.dialoguemaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dravinex.dialoguemaker.R;
import com.dravinex.dialoguemaker.util.SinaUtil;
import com.dravinex.dialoguemaker.util.WXUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class ShareActivity extends BaseActivity implements IWeiboHandler.Response{
	private SinaUtil sinaUtil;
	private WXUtil mWxUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		mWxUtil = new WXUtil(ShareActivity.this);
		initSinaWeiBo();
		// A reply in the launch intent is handled here only when the activity is being recreated;
		// on a fresh launch, replies come through onNewIntent.
		if(savedInstanceState != null){
			sinaUtil.getIWeiboShareAPI().handleWeiboResponse(getIntent(), this);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	private void initSinaWeiBo(){
		sinaUtil = new SinaUtil(ShareActivity.this);
		sinaUtil.createWeiboApi();
	}
	 
	public void onClick(View v){
		int id = v.getId();
		switch (id) {
		case R.id.share_back:
			finish();
			break;
		case R.id.share_weixin:
			// The boolean picks the target: the share_weixin button passes false and
			// share_pengyouquan passes true.
			mWxUtil.share2WX(false);
			break;
		case R.id.share_pengyouquan:
			mWxUtil.share2WX(true);
			break;
		case R.id.share_weibo:
			sinaUtil.AuthShare();
			break;
		case R.id.share_add_again:
			// Finishing after starting MainActivity takes this screen off the back stack.
			Intent intent = new Intent(ShareActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		sinaUtil.getIWeiboShareAPI().handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0: success, 1: cancelled, 2: failed
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, 
					getString(R.string.errcode_deny) + "Error Message: " + baseResp.errMsg, 
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
		if (sinaUtil.getSsoHandler() != null) {
			sinaUtil.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
