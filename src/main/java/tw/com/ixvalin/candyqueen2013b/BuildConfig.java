package tw.com.ixvalin.candyqueen2013b;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
