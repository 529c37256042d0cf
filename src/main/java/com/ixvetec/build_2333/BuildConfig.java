package com.ixvetec.build_2333;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
