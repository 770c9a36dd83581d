/*
 * Runs a reload step on one EventSourceBase: fires fireReloading, calls applySettings with the
 * TimedFlag given at construction, reports any Throwable through ErrorReporter, prints the elapsed
 * milliseconds and then fires fireReloaded.
 */
package CVS.quotes;

import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Reloads an {@link EventSourceBase} and logs how long it took.
 */
class ReloadTask implements CVS.util.Task {

    private EventSourceBase api;
    private TimedFlag ready;

    public ReloadTask(QuotesApi owner, EventSourceBase api, TimedFlag ready) {
        // The owner is only checked for null and is not kept.
        Objects.requireNonNull(owner);
        this.api = api;
        this.ready = ready;
    }

    @Override
    public String getName() {
        return "Reload " + api.getName();
    }

    @Override
    public void execute() {
        api.fireReloading();
        long startTime = System.currentTimeMillis();
        // Catching Throwable lets fireReloaded run even when applySettings fails.
        try {
            api.applySettings(ready);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "reload specialized api: " + api.getName());
        }
        long endTime = System.currentTimeMillis();
        ConsoleLogger.println("Quotes API [" + api.getName() + "] - reload took " + (endTime - startTime) + "ms");
        api.fireReloaded();
    }
}
