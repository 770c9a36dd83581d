/*
 * Runs an init step on one EventSourceBase: fires fireIniting, calls doOpen under a wall-clock
 * timer, reports any Throwable through ErrorReporter, prints the elapsed milliseconds and then
 * fires fireInited.
 */
package CVS.quotes;

import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Initialises an {@link EventSourceBase} and logs how long it took.
 */
class InitTask implements CVS.util.Task {

    private EventSourceBase api;

    public InitTask(QuotesApi owner, EventSourceBase api) {
        // The owner is only checked for null and is not kept.
        Objects.requireNonNull(owner);
        this.api = api;
    }

    @Override
    public String getName() {
        return "Init " + api.getName();
    }

    @Override
    public void execute() {
        api.fireIniting();
        long startTime = System.currentTimeMillis();
        // Catching Throwable lets fireInited run even when doOpen fails.
        try {
            api.doOpen();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "initing specialized api: " + api.getName());
        }
        long endTime = System.currentTimeMillis();
        ConsoleLogger.println("Quotes API [" + api.getName() + "] - init took " + (endTime - startTime) + "ms");
        api.fireInited();
    }
}
