package CVS.trading.orders.debug;

import CVS.util.DebugLogger;

/**
 * Soft assertions: a failed condition is logged with a stack trace instead of thrown.
 */
public final class AssertDebug {

    private AssertDebug() {
    }

    /**
     * @return the condition; when it is false, "[Assert]: " and the message are logged with the
     *         calling class
     */
    public static boolean check(Class caller, boolean condition, String message) {
        if (!condition) {
            DebugLogger.logThrowable(new Exception("[Assert]: " + message + " (" + caller.getName() + ")"));
        }
        return condition;
    }
}
