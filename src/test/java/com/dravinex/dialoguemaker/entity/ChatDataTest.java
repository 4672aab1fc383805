/*
 * Checks how ChatData.getChatItems turns dialogue XML into a list of dialogues, each holding chat
 * items with a name, role, type and content. parse() feeds any text in as assets/chatmessage.xml
 * through a mocked AssetManager, which is reached from a context whose getResources is overridden,
 * so no real asset file is read. One test shows that a sentence's attributes are read by their
 * position, whatever their names. It also shows how the side and type values map onto the ChatData
 * constants. The other test shows that a number that cannot be parsed ends the parse, keeping only
 * the dialogues that were complete before it.
 */
package com.dravinex.dialoguemaker.entity;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatDataTest {
	/** Parses the given text as assets/chatmessage.xml. */
	private static ArrayList<ChatData> parse(String xml) throws Exception {
		AssetManager assets = mock(AssetManager.class);
		when(assets.open("chatmessage.xml")).thenReturn(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		Resources resources = mock(Resources.class);
		when(resources.getAssets()).thenReturn(assets);
		// Only getResources is overridden, and the rest of this context is the test application.
		return ChatData.getChatItems(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Resources getResources() {
				return resources;
			}
		});
	}

	@Test
	public void attributesAreReadByPositionAndOnlyLeftIsTheOtherSide() throws Exception {
		// The first sentence uses different attribute names yet gives name a, the other side and
		// the voice type, so attributes are read by position: name, side, then type. Type 4 is
		// voice and 5 is a red packet. Only a lowercase left is the other side, so both right and
		// LEFT give MY_CHAT.
		ArrayList<ChatData> dialogs = parse("<dialogs><dialog>"
				+ "<sentence who=\"a\" at=\"left\" kind=\"4\"> hi </sentence>"
				+ "<sentence name=\"b\" side=\"right\" type=\"2\">yo</sentence>"
				+ "<sentence name=\"c\" side=\"LEFT\" type=\"5\">x</sentence>"
				+ "</dialog></dialogs>");
		ArrayList<ChatData.ChatItem> items = dialogs.get(0).getChatDatas();
		assertEquals(3, items.size());
		assertEquals("a", items.get(0).name);
		assertEquals(ChatData.OTHER_CHAT, items.get(0).role);
		assertEquals(ChatData.VOICE_TYPE, items.get(0).type);
		// The spaces around the text are trimmed from the content.
		assertEquals("hi", items.get(0).content);
		assertEquals(ChatData.MY_CHAT, items.get(1).role);
		assertEquals(ChatData.MY_CHAT, items.get(2).role);
		assertEquals(ChatData.REDPAPER_TYPE, items.get(2).type);
	}

	@Test
	public void aBadNumberKeepsTheDialoguesFinishedBeforeIt() throws Exception {
		// The bad type x in the second dialogue drops that dialogue and the third one after it.
		// Only the first, already finished, is returned.
		ArrayList<ChatData> dialogs = parse("<dialogs>"
				+ "<dialog><sentence name=\"a\" side=\"left\" type=\"2\">one</sentence></dialog>"
				+ "<dialog><sentence name=\"b\" side=\"left\" type=\"2\">two</sentence>"
				+ "<sentence name=\"c\" side=\"left\" type=\"x\">bad</sentence></dialog>"
				+ "<dialog><sentence name=\"d\" side=\"left\" type=\"2\">three</sentence></dialog>"
				+ "</dialogs>");
		assertEquals(1, dialogs.size());
		assertEquals("one", dialogs.get(0).getChatDatas().get(0).content);
	}
}
