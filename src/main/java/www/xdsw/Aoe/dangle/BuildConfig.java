package www.xdsw.Aoe.dangle;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
