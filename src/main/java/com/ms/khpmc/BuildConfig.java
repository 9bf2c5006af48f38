package com.ms.khpmc;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
