package com.lannezo.mobidines.boneyardgrill;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
