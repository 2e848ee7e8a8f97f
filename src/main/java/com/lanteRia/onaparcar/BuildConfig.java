package com.lanteRia.onaparcar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
