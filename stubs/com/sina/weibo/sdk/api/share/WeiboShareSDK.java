// Stand-in for the Weibo SDK: the members that SinaUtil and ShareActivity call. It hands requests to the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	public static final String ACTION_SHARE = "com.sina.weibo.action.SHARE";
	/** The extras of an answer intent that handleWeiboResponse reads. */
	public static final String EXTRA_ERR_CODE = "weibo_errcode";
	public static final String EXTRA_ERR_MSG = "weibo_errmsg";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new WeiboShareAPI(context, appKey);
	}

	private static class WeiboShareAPI implements IWeiboShareAPI {
		private final Context context;
		private final String appKey;

		WeiboShareAPI(Context context, String appKey) {
			this.context = context;
			this.appKey = appKey;
		}

		public boolean registerApp() {
			return isWeiboAppInstalled();
		}

		public boolean isWeiboAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		public boolean sendRequest(Activity activity, BaseRequest request) {
			return start(activity, shareIntent(request).setPackage(WEIBO_PACKAGE));
		}

		/** For phones without the Weibo app: the request goes on with the token. */
		public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo,
				String token, WeiboAuthListener listener) {
			return start(activity, shareIntent(request).putExtra("token", token));
		}

		private Intent shareIntent(BaseRequest request) {
			WeiboMultiMessage message = ((SendMultiMessageToWeiboRequest) request).multiMessage;
			return new Intent(ACTION_SHARE).putExtra("appKey", appKey)
					.putExtra("transaction", request.transaction)
					.putExtra("text", message.textObject.text)
					.putExtra("imageData", message.imageObject.imageData);
		}

		private boolean start(Activity activity, Intent intent) {
			try {
				activity.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}

		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
			response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
			handler.onResponse(response);
			return true;
		}
	}
}
