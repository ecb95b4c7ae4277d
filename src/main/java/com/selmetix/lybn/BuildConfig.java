package com.selmetix.lybn;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
