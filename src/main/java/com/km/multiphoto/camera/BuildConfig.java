package com.km.multiphoto.camera;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
