/*
 * Application entry point that turns off MobclickAgent debug mode when the process starts.
 */
package com.dravinex.dialoguemaker;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;

public class App extends Application{
	public void onCreate(){
		super.onCreate();
		MobclickAgent.setDebugMode(false);
	}
}
