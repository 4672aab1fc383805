// Stand-in for the WeChat SDK: the members that WXUtil calls. It hands requests to the WeChat app.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public WXImageObject mediaObject;
}
