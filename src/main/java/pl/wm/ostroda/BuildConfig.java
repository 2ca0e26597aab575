package pl.wm.ostroda;

public final class BuildConfig { public static final boolean DEBUG = false; }
