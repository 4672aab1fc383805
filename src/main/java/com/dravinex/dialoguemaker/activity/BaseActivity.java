package com.dravinex.dialoguemaker.activity;

import android.app.Activity;

/**
 * The base of all the app's activities.
 */
public class BaseActivity extends Activity {
}
