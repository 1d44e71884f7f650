package com.lannezo.mobidines.amato;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
