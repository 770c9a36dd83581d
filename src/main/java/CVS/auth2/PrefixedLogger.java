/*
 * Logging front end that tags every line with "[id] - " and writes it to a shared KcLogger,
 * acquired on construction and released in onExecute. For example, id "KC" turns "Authorize" into
 * "[KC] - Authorize".
 */
package CVS.auth2;

public class PrefixedLogger extends GuardedTask {

    private String prefix;
    private KcLogger store;

    public PrefixedLogger(final String id) {
        prefix = "[" + id + "] - ";
        store = KcLogger.acquire();
    }

    @Override
    public void onExecute() {
        KcLogger.release(store);
        super.onExecute();
    }

    public void logInfo(final String text) {
        store.logEvent(prefix + text);
    }

    public void logWarning(final String text) {
        // Warnings are written through the store's error channel.
        store.logError(prefix + text);
    }

    public void logError(final String text, final Throwable th) {
        store.logException(prefix + text, th, null);
    }
}
