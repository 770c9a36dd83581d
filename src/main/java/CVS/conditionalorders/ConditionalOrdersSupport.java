package CVS.conditionalorders;

import CVS.AppVersion;
import CVS.FeatureGate;

/**
 * Tells UI elements whether conditional orders are available.
 */
public class
        ConditionalOrdersSupport {

    /**
     * Indicates if conditional orders should be available.
     *
     * @return true if conditional orders are available
     */
    public static final boolean isEnabled() {
        // All three must hold, so console and servlet builds never offer conditional orders.
        return FeatureGate.hasFlagTwoBillion()
                && !AppVersion.isConsoleOrServlet()
                && FeatureGate.hasActiveAccount();
    }
}
