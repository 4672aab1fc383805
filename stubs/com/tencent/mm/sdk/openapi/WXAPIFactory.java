// Stand-in for the WeChat SDK: the members that WXUtil calls. It hands requests to the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	public static final String WX_PACKAGE = "com.tencent.mm";
	public static final String ACTION_SEND = "com.tencent.mm.action.SEND_MESSAGE";

	/**
	 * checkSignature is ignored in this stub, unlike the WeChat SDK, which checks WeChat's signing
	 * certificate when it is true.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	/**
	 * WeChat counts as installed when the package manager knows its package; its support level is
	 * that package's version code, 0 when it is missing.
	 */
	private static class WXApi implements IWXAPI {
		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		/** WeChat's package, or null when it is not installed. */
		private PackageInfo wxPackage() {
			try {
				return context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}

		public boolean isWXAppInstalled() {
			return wxPackage() != null;
		}

		public int getWXAppSupportAPI() {
			PackageInfo info = wxPackage();
			return info == null ? 0 : info.versionCode;
		}

		public boolean isWXAppSupportAPI() {
			return getWXAppSupportAPI() > 0;
		}

		public boolean sendReq(SendMessageToWX.Req req) {
			Intent intent = new Intent(ACTION_SEND).setPackage(WX_PACKAGE)
					.putExtra("appId", appId)
					.putExtra("scene", req.scene)
					.putExtra("transaction", req.transaction)
					.putExtra("title", req.message.title)
					.putExtra("description", req.message.description)
					.putExtra("imagePath", req.message.mediaObject.imagePath)
					.putExtra("thumbData", req.message.thumbData);
			return start(intent);
		}

		public boolean openWXApp() {
			return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(WX_PACKAGE));
		}

		private boolean start(Intent intent) {
			try {
				context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}
	}
}
