/*
 * Loads the scripted dialogues from the asset chatmessage.xml with an XML pull parser.
 * getChatItems walks the events in order. The document start creates the result list, and each
 * dialog start tag opens a fresh ChatData. Each sentence start tag appends a ChatItem to that
 * ChatData, and the dialog end tag moves it into the list. ChatItem is a plain holder that callers
 * read through its public fields.
 */
package com.dravinex.dialoguemaker.entity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ChatData {
	/**
	 * MY_CHAT and OTHER_CHAT are the only two values getChatItems writes into ChatItem.role.
	 */
	public static final int MY_CHAT = 0;// 用于聊天场景序列判断
	public static final int OTHER_CHAT = 1;
	public static final int TEXT_TYPE = 2;// 用于获取聊天信息文字
	public static final int PICTURE_TYPE = 3;
	public static final int VOICE_TYPE = 4;
	public static final int REDPAPER_TYPE = 5;
	public static final int TRANSFER_TYPE = 6;
	public static final int ADD_TYPE = 7;
	public static final int RECEIVE_TYPE = 8;
	public static final int DEFAULT_TYPE = 9;
	private ArrayList<ChatItem> chatDatas = new ArrayList<ChatItem>();

	public ArrayList<ChatItem> getChatDatas() {
		return chatDatas;
	}

	public void setChatDatas(ArrayList<ChatItem> chatDatas) {
		this.chatDatas = chatDatas;
	}

	public static class ChatItem {
		public String name;
		public int role;
		public int type;
		public String content;
	}

	/**
	 * Returns null when the parser fails before the document start event. On a bad number or a
	 * read error it returns the dialogs finished so far and drops the open one.
	 */
	public static ArrayList<ChatData> getChatItems(Context context) {
		XmlPullParserFactory factory;
		ArrayList<ChatData> dialogs = null;
		ChatData chatData = null;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			InputStream in = context.getResources().getAssets()
					.open("chatmessage.xml");
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			String nodeName = null;
			try {
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// getName is null for events that are not tags, so the literal-first equals
					// calls below never throw on it.
					nodeName = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						dialogs = new ArrayList<ChatData>();
						break;
					case XmlPullParser.START_TAG:
						if ("dialog".equals(nodeName)) {
							chatData = new ChatData();
						} else if ("sentence".equals(nodeName)) {
							ChatItem item = new ChatItem();
							// Attributes are read by position, not by name: index 0 is the name, 1
							// the side and 2 the numeric type, so their order in the XML matters.
							item.name = parser.getAttributeValue(0);
							// Only the exact value "left" gives OTHER_CHAT; "right", or any other
							// text, gives MY_CHAT.
							item.role = parser.getAttributeValue(1).equals(
									"left") ? OTHER_CHAT : MY_CHAT;
							item.type = Integer.parseInt(parser
									.getAttributeValue(2));
							// nextText leaves the parser on the sentence's end tag, so the next()
							// call below moves past it.
							item.content = parser.nextText().trim();
							chatData.chatDatas.add(item);
						}
						break;
					case XmlPullParser.END_TAG:
						if ("dialog".equals(nodeName)) {
							// A dialog joins the list only at its end tag, so a dialog cut off by
							// an error is never added.
							dialogs.add(chatData);
							chatData = null;
						}
						break;
					}
					eventType = parser.next();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closes the asset stream even when parsing stops early; parser exceptions pass
				// through here to the outer handler.
				in.close();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dialogs;
	}
}
