/*
 * Runs a skip step on one EventSourceBase: fires fireSkipping, calls doStop under a wall-clock
 * timer, reports any Throwable through ErrorReporter, prints the elapsed milliseconds and then
 * fires fireSkipped.
 */
package CVS.quotes;

import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Skips an {@link EventSourceBase} and logs how long it took.
 */
class SkipTask implements CVS.util.Task {

    private EventSourceBase api;

    public SkipTask(QuotesApi owner, EventSourceBase api) {
        // The owner is only checked for null and is not kept.
        Objects.requireNonNull(owner);
        this.api = api;
    }

    @Override
    public String getName() {
        return "Skip " + api.getName();
    }

    @Override
    public void execute() {
        api.fireSkipping();
        long startTime = System.currentTimeMillis();
        // Catching Throwable lets fireSkipped run even when doStop fails.
        try {
            api.doStop();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "skip specialized api: " + api.getName());
        }
        long endTime = System.currentTimeMillis();
        ConsoleLogger.println("Quotes API [" + api.getName() + "] - skip took " + (endTime - startTime) + "ms");
        api.fireSkipped();
    }
}
