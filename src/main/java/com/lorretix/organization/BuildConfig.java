package com.lorretix.organization;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
