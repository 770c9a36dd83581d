package CVS.util;

/**
 * Static factory for internal helpers.
 */
public class Factory {

    /**
     * Each call builds a new instance; nothing is cached or shared between callers.
     */
    public static ActivationMode createActivationMode() {
        return new ActivationMode();
    }

    public static AlgoIdRegistry createAlgoIdRegistry() {
        return new AlgoIdRegistry();
    }

    public static AlertSettings createAlertSettings() {
        return new AlertSettings();
    }
}
