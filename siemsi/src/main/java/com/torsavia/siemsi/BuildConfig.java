package com.torsavia.siemsi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
