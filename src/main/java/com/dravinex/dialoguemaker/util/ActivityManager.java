/*
 * Holds one process-wide stack of activities. exitApp pops and finishes them newest first until
 * the stack is empty.
 */
package com.dravinex.dialoguemaker.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the app's activities so that leaving the app can finish them all.
 */
public class ActivityManager {
	private static ActivityManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivityToStack(Activity activity) {
		activityStack.add(activity);
	}

	public void exitApp() {
		while (!activityStack.isEmpty()) {
			// Popping as it goes leaves the stack empty, so a second exitApp does nothing.
			activityStack.pop().finish();
		}
	}
}
