// Stand-in for the Weibo SDK: the members that SinaUtil and ShareActivity call. It hands requests to the Weibo app.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
