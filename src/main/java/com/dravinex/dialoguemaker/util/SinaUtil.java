/*
 * Shares a fixed text and the saved image dialogue_share.jpg to Weibo, signing in first when
 * needed. AuthShare reads the token kept in SharedPreferences; if it is not valid, it starts SSO
 * authorization with this object as listener, and onComplete saves the new token and then shares.
 * shareApp sends through the Weibo app when it is installed, and otherwise through the SDK's web
 * path with the stored token. That web path uses a listener that saves any token it returns. The
 * context must be an Activity, and createWeiboApi must run before any share, because only it sets
 * the share API field.
 */
package com.dravinex.dialoguemaker.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.dravinex.dialoguemaker.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class SinaUtil implements WeiboAuthListener{
	private Context context;
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * Comma-separated permission list passed to AuthInfo at sign-in.
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	/**
	 * Static, so the one share API object created by createWeiboApi is reused by every instance;
	 * it stays null until that call.
	 */
	private static IWeiboShareAPI mShareWeiboAPI;
	private BaseRequest mBaseRequest = null;

	public SinaUtil(Context context) {
		this.context = context;
		init();
	}

	/**
	 * Both guards hold on the first run, since init is called only from the constructor; the
	 * Activity cast needs the context to be an Activity.
	 */
	private void init() {
		if (mAuthInfo == null) {
			mAuthInfo = new AuthInfo(context, getAppString(R.string.weibo_AppID),
					REDIRECT_URL, SCOPE);
		}

		if (mSsoHandler == null) {
			mSsoHandler = new SsoHandler((Activity) context, mAuthInfo);
		}
	}

	public IWeiboShareAPI getIWeiboShareAPI() {
		return mShareWeiboAPI;
	}

	public void createWeiboApi() {
		// Creating and registering happen once thanks to the static field; later calls, even from
		// new instances, do nothing.
		if (mShareWeiboAPI == null) {
			mShareWeiboAPI = WeiboShareSDK.createWeiboAPI(context, getAppString(R.string.weibo_AppID));
			mShareWeiboAPI.registerApp();
		}
	}

	public void setBaseRequest(BaseRequest request) {
		mBaseRequest = request;
	}
		@Override
		public void onCancel() {
			Toast.makeText(context, getAppString(R.string.errcode_cancel) ,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Bundle values) {
			Toast.makeText(context, getAppString(R.string.errcode_success),
					Toast.LENGTH_SHORT).show();
			saveAccessToken(Oauth2AccessToken.parseAccessToken(values));
			shareApp();
		}

		@Override
		public void onWeiboException(WeiboException e) {

		}

		public SsoHandler getSsoHandler() {

			return mSsoHandler;
		}

	private String getAppString(int resId) {
		return context.getString(resId);
	}
	
	/**
	 * Entry point for sharing: a valid stored token skips sign-in and shares at once.
	 */
	public void AuthShare() {
		Oauth2AccessToken accessToken = getAccessToken();
		if (!accessToken.isSessionValid()) {
			mSsoHandler.authorize(this);
		} else {
			shareApp();
		}
	}

	/**
	 * 微博分享的文字对象
	 *
	 */
	private TextObject getTextObj(){
		TextObject textObject = new TextObject();
		textObject.text = context.getString(R.string.sina_share_str);
		return textObject;
	}
	/**
	 * 微博分享的图片对象
	 *
	 */
	private ImageObject getImageObj(){
		// Reads the image already written under this name; if no such file exists, decodeFile
		// yields null.
		String path = ImageUtil.getSavePath("dialogue_share.jpg",context);
		ImageObject obj = new ImageObject();
		Bitmap bitmap1 = BitmapFactory.decodeFile(path);
		obj.setImageObject(bitmap1);
		return obj;
	}
	private void shareApp() {
		Oauth2AccessToken accessToken = getAccessToken();
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.textObject = getTextObj();
		message.imageObject = getImageObj();
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;

        // With the app present the request goes to it directly. Otherwise the SDK needs the auth
        // info and the stored token, and its listener saves any token returned.
        if (mShareWeiboAPI.isWeiboAppInstalled()) {
            mShareWeiboAPI.sendRequest((Activity) context, request);
        } else {
            mShareWeiboAPI.sendRequest((Activity) context, request, mAuthInfo, accessToken.getToken(), new WeiboAuthListener() {

                @Override
                public void onWeiboException( WeiboException arg0 ) {}

				@Override
				public void onComplete(Bundle bundle) {
					 Toast.makeText(context, getAppString(R.string.errcode_success), Toast.LENGTH_SHORT).show();
	                    saveAccessToken(Oauth2AccessToken.parseAccessToken(bundle));
					
				}

				@Override
				public void onCancel() {
					 Toast.makeText(context, getAppString(R.string.errcode_cancel), Toast.LENGTH_SHORT).show();
				}
            });
        }
	}

	private static final String TOKEN_NAME = "token_name";// --------SharedPreference存储
	private static final String UID_KEY = "uid_key";
	private static final String TOKEN_KEY = "token_key";
	private static final String TIME_KEY = "time_key";
	private static final String REFRESH_TOKENE_KEY = "refresh_token_key";

	/**
	 * Writes uid, token, expiry time and refresh token under four keys in the private token_name
	 * preferences; commit writes them synchronously.
	 */
	private void saveAccessToken(Oauth2AccessToken mAccessToken) {
		SharedPreferences preferences = context.getSharedPreferences(TOKEN_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		String uid = mAccessToken.getUid();
		String token = mAccessToken.getToken();
		long time = mAccessToken.getExpiresTime();
		String refresh_token = mAccessToken.getRefreshToken();
		editor.putString(UID_KEY, uid);
		editor.putString(TOKEN_KEY, token);
		editor.putLong(TIME_KEY, time);
		editor.putString(REFRESH_TOKENE_KEY, refresh_token);
		editor.commit();
	}

	/**
	 * Rebuilds a token from the same four keys; missing values fall back to the defaults given, -1
	 * for the expiry time.
	 */
	private Oauth2AccessToken getAccessToken() {
		Oauth2AccessToken mAccessToken = new Oauth2AccessToken();
		SharedPreferences preferences = context.getSharedPreferences(TOKEN_NAME, Context.MODE_PRIVATE);
		String uid = preferences.getString(UID_KEY, "");
		String token = preferences.getString(TOKEN_KEY, "");
		String refresh_token = preferences.getString(REFRESH_TOKENE_KEY, "");
		long time = preferences.getLong(TIME_KEY, -1);
		mAccessToken.setUid(uid);
		mAccessToken.setToken(token);
		mAccessToken.setExpiresTime(time);
		mAccessToken.setRefreshToken(refresh_token);
		return mAccessToken;
	}

}
