package com.dorteria.fknsg.jp.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
