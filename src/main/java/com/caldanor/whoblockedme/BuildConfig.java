package com.caldanor.whoblockedme;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
