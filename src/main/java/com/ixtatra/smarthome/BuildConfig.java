package com.ixtatra.smarthome;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
