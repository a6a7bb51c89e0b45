package com.norromex.tencube;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
