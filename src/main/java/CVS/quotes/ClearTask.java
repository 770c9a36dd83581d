/*
 * Runs a clear step on one EventSourceBase: fires fireClearing, calls doStart under a wall-clock
 * timer, reports any Throwable through ErrorReporter, prints the elapsed milliseconds and then
 * fires fireCleared.
 */
package CVS.quotes;

import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Clears an {@link EventSourceBase} and logs how long it took.
 */
class ClearTask implements CVS.util.Task {

    private EventSourceBase api;

    public ClearTask(QuotesApi owner, EventSourceBase api) {
        // The owner is only checked for null and is not kept.
        Objects.requireNonNull(owner);
        this.api = api;
    }

    @Override
    public String getName() {
        return "Clear " + api.getName();
    }

    @Override
    public void execute() {
        api.fireClearing();
        long startTime = System.currentTimeMillis();
        // Catching Throwable lets fireCleared run even when doStart fails.
        try {
            api.doStart();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "clear specialized api: " + api.getName());
        }
        long endTime = System.currentTimeMillis();
        ConsoleLogger.println("Quotes API [" + api.getName() + "] - clear took " + (endTime - startTime) + "ms");
        api.fireCleared();
    }
}
