/*
 * Registers itself as the provider for the "media" authority so the camera flow can reach it. call
 * answers every method with a fixed content URI in EXTRA_STREAM, and every other operation returns
 * null or zero.
 */
package com.dravinex.dialoguemaker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;

/**
 * The phone's media provider, as far as the camera needs it: Android scans a file:// photo
 * target of an app that targets SDK 22 into the gallery before the camera gets it.
 */
public class MediaScanner extends ContentProvider {
	public static void install() {
		// Must run before the test reaches the camera, because setupContentProvider is what makes
		// the authority resolvable.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// The answer is the same URI whatever the method or arguments, so every scan appears to
		// succeed.
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
		return out;
	}

	public boolean onCreate() {
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
