package com.dravinex.dialoguemaker;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
