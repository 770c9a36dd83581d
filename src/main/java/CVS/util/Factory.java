/*
 * Each method builds and returns a fresh instance on every call; nothing is cached or shared.
 */
package CVS.util;

/**
 * Static factory for internal helpers.
 */
public class Factory {

    public static ActivationMode createCsvFilter() {
        return new ActivationMode();
    }

    public static AlgoIdRegistry createXlsFilter() {
        return new AlgoIdRegistry();
    }

    public static AlertSettings createXlsxFilter() {
        return new AlertSettings();
    }
}
