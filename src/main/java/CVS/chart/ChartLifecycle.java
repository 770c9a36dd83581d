/*
 * Static login and logout hooks that reset chart indicators and start or stop conditional orders.
 */
package CVS.chart;

import CVS.conditionalorders.ConditionalOrdersManager;
import CVS.conditionalorders.ConditionalOrdersSupport;
import CVS.util.ErrorReporter;

public class ChartLifecycle {

    private ChartLifecycle() {
    }

    /**
     * The registry is reset before conditional orders start. Any failure is reported, not thrown.
     */
    public static void onLogin() {
        try {
            IndicatorRegistry.getInstance().reset();
            if (ConditionalOrdersSupport.isEnabled()) {
                ConditionalOrdersManager.initialize(); 
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, ChartLifecycle.class, "Logged in: init the controllable instance");
        }
    }

    /**
     * Destroys the manager only when an instance exists; failures are reported.
     */
    public static void onLogout() {
        try {
            if (ConditionalOrdersManager.getInstance() != null) {
                ConditionalOrdersManager.destroy();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, ChartLifecycle.class, "Logging out: release the controllable instance");
        }
    }

    public static void placeholder() {
    }
}
