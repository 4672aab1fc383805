// Stand-in for the Weibo SDK: the members that SinaUtil and ShareActivity call. It hands requests to the Weibo app.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Starts the Weibo app's login for a result and answers that result through the listener.
 */
public class SsoHandler {
	public static final int REQUEST_CODE = 0x5742;
	public static final String ACTION_LOGIN = "com.sina.weibo.action.LOGIN";

	private final Activity activity;
	private final AuthInfo authInfo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
		this.authInfo = authInfo;
	}

	/**
	 * This stub always starts the Weibo app's login. The Weibo SDK's authorize falls back to a web
	 * login when the app is missing.
	 */
	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent intent = new Intent(ACTION_LOGIN).setPackage(WeiboShareSDK.WEIBO_PACKAGE)
				.putExtra("appKey", authInfo.appKey)
				.putExtra("redirectUrl", authInfo.redirectUrl)
				.putExtra("scope", authInfo.scope);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			listener.onComplete(data.getExtras());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else {
			listener.onWeiboException(new WeiboException("login failed: " + resultCode));
		}
	}
}
