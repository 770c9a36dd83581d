package CVS.quotes;

import CVS.AppVersion;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.util.EventReporter;

/**
 * Displays the warning dialog for delayed ICE contracts once the main window is up.
 */
public class DelayedIceWarning {
    /**
     * Shared by all callers. Set on the first showWarning call and cleared only by reset().
     */
    private static boolean suppressed = false;

    /**
     * Allows the warning to be shown again.
     */
    public static void reset() {
        suppressed = false;
    }

    /**
     * Prevents the warning from being shown.
     */
    public static void suppress() {
        suppressed = true;
    }

    /**
     * Shows the warning once. Launches a worker thread that waits for the main window.
     */
    public static void showWarning() {
        if (suppressed) { // becomes false again by calling reset()
            return;
        }
        // Set before the checks below. A missing order entry API or a hidden setting still blocks
        // further attempts until reset().
        suppressed = true;
        if (OrderEntryAPI.getInstance() == null) {
            return;
        }

        Boolean hide = (Boolean) OrderEntrySettings.getInstance().getValue("hideFallbackToSrvWarning");
        EventReporter.report("Warning dialog for delayed ICE contracts.", DelayedIceWarning.class,
                "Prepare to display warning dialog when the ICE contracts are delayed because of the OE validation. (hide = "+hide.booleanValue()+")");

        // Auto-unboxing: the warning is skipped when the setting is true.
        if (hide) {
            return;
        }
        if (AppVersion.isConsoleOrServlet()) {
            EventReporter.report("Warning dialog for delayed ICE contracts.", DelayedIceWarning.class,
                    "Dialog display skipped due to the headless context.");
            return;
        }
        // Waiting happens off the calling thread. The dialog itself is later posted to the UI
        // thread.
        new WaitForWindowThread("Wait for active window").start();
    }
}
