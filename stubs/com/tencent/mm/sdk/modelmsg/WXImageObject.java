// Stand-in for the WeChat SDK: the members that WXUtil calls. It hands requests to the WeChat app.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject {
	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}
}
