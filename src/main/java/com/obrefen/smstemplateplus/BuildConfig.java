package com.obrefen.smstemplateplus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
