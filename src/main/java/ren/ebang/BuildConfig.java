package ren.ebang;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
