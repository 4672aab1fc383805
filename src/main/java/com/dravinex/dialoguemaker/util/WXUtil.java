/*
 * Shares the saved image dialogue_share.jpg to WeChat, either to a single chat or to the timeline,
 * and can open the WeChat app. The constructor creates and registers the API with the app id from
 * resources, so an instance is ready at once. share2WX runs its checks in a fixed order and stops
 * with a toast at the first failure, then builds an image message. Only chat shares get a
 * thumbnail, which imageZoom shrinks. zoomImage and zoomBitmap are the matrix-based scalers that
 * imageZoom relies on.
 */
package com.dravinex.dialoguemaker.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.dravinex.dialoguemaker.AppConfig;
import com.dravinex.dialoguemaker.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class WXUtil {
	private static final String TAG = "WXUtil";
	Context context;
	public IWXAPI iwxapi;

	public WXUtil(Context context) {
		this.context = context;
		String WX_APP_ID = context.getString(R.string.weixin_AppID);
		iwxapi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
		iwxapi.registerApp(WX_APP_ID);
	}

	/**
	 * Checks run in this order: network, WeChat installed, API supported and image file present.
	 * For the timeline only, a minimum WeChat API level is also required, and below it the share
	 * is refused.
	 */
	public void share2WX(boolean is_wx_circle) {
		Log.v(TAG, "onClick share_wx " + is_wx_circle);
		String path = ImageUtil.getSavePath("dialogue_share.jpg",context);
		if (!AppConfig.getAppConfig(context).hasNetwork()) {
			Toast.makeText(context, context.getString(R.string.not_internet), Toast.LENGTH_SHORT).show();
			return;
		} else if (!iwxapi.isWXAppInstalled()) {
			Toast.makeText(context, context.getString(R.string.weixin_not_installed), Toast.LENGTH_SHORT).show();
			return;
		} else if (!iwxapi.isWXAppSupportAPI()) {
			Toast.makeText(context, context.getString(R.string.weixin_not_SupportAPI), Toast.LENGTH_SHORT).show();
			return;

		} else if (!new File(path).exists()) {
			Toast.makeText(context, context.getString(R.string.share_no_picture), Toast.LENGTH_SHORT).show();

			return;
		} else if (is_wx_circle) {
			if (iwxapi.getWXAppSupportAPI() < 0x21020001) {
				Toast.makeText(context, context.getString(R.string.weixin_not_SupportFriends), Toast.LENGTH_SHORT).show();
				return;
			}
		}

		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(path);
		WXMediaMessage msg = new WXMediaMessage();
		msg.description = context.getString(R.string.app_name);
		msg.mediaObject = imgObj;
		// Thumbnail failures are logged and ignored, so the message is still sent without
		// thumbData.
		if(!is_wx_circle){
			try {
				Bitmap bmp = BitmapFactory.decodeFile(path);
				Bitmap thumbBmp = imageZoom(bmp);
				msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
			} catch (Exception e) {
				Log.e(TAG, "setThumbImage", e);
			}
		}
		msg.title = context.getString(R.string.app_name);

		SendMessageToWX.Req req = new SendMessageToWX.Req();

		req.message = msg;
		// Gives the request an id made of "img" followed by the current milliseconds.
		req.transaction = buildTransaction("img");

		// 判断是否为微信朋友圈
		if (is_wx_circle)
			req.scene = SendMessageToWX.Req.WXSceneTimeline;

		// For a timeline share the scene was set just above; otherwise the request keeps the
		// default scene of SendMessageToWX.Req.
		iwxapi.sendReq(req);
	}

	/**
	 * Opens WeChat when it is installed, and otherwise shows the not-installed toast.
	 */
	public void openWXApp() {
		if (iwxapi.isWXAppInstalled())
			iwxapi.openWXApp();
			else
				Toast.makeText(context, context.getString(R.string.weixin_not_installed), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A null type yields the bare millisecond count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	/**
	 * ================================================================ 函 数 名：
	 * imageZoom 函数功能：图片压缩到约50K
	 * 
	 * @param：bitmap入口参数
	 * @return：bitmap 出口参数
	 */
	@SuppressLint("NewApi")
	private Bitmap imageZoom(Bitmap bitMap) {
		// 图片允许最大空间 单位：KB
		double maxSize = 50.00;
		// Before API 12, Bitmap.getByteCount does not exist, so the image is instead scaled
		// uniformly to 150 pixels high, whatever its size.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1){
			return zoomBitmap( bitMap,150f/bitMap.getHeight(),true);
		}
		// 将字节换成KB
		double mid = bitMap.getByteCount() / 1024;
			
		// 判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩

		if (mid > maxSize) {
			// 获取bitmap大小 是允许最大大小的多少倍
			double i = mid / maxSize;
			// Scaling each side by the root of i divides the byte count by about i. Example: a
			// 640x480 ARGB_8888 bitmap is 1,228,800 bytes, which the integer division makes 1200
			// KB. Then i is 24 and its root about 4.9, giving about 131x98, roughly 50 KB.
			Log.v(TAG, "imageZoom i:" + i);
			// 宽高各按倍数的平方根缩小
			Bitmap zoomBitmap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(i),
					bitMap.getHeight() / Math.sqrt(i));
			// The source is freed only on this path; below the limit the same bitmap is returned
			// unchanged.
			bitMap.recycle();
			return zoomBitmap;
		} else {
			return bitMap;
		}
	}

    /**
     * 通过Matrix 重新生成图片
     *
     * @param bgimage
     * 原始位图
     * @param newWidth
     * 需要的宽
     * @param newHeight
     * 需要的高
     * @return 经过缩放的位图
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
	double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix 对象
		Matrix matrix = new Matrix();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// Each factor is target size over current size on that axis, so createBitmap over the full
		// source rectangle yields roughly the requested size.
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
    	matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
    }
    
    /**
     * Scales both sides by the same rate. The source is recycled only when asked and when
     * createBitmap returned a new object, since it can hand back the source itself.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, float rate,boolean isRecycle){
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(rate,rate);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        if(isRecycle && bitmap!=newbmp)
        	bitmap.recycle();
        return newbmp;
    }
}
