package com.drasaria.jainacharya;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
