/*
 * Task that clears one EventSourceBase. It fires the clearing event, calls doStart, logs how many
 * milliseconds that call took, and then fires the cleared event. A throwable from doStart is
 * reported and the cleared event still fires, so listeners always see both events.
 */
package CVS.quotes;

import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.Task;

class ClearApiTask
        implements Task {
    private EventSourceBase api;

    public ClearApiTask(ServerAPI paramServerAPI, EventSourceBase paramEventSourceBase) {
        this.api = paramEventSourceBase;
    }

    @Override
    public String getName() {
        return "Clear " + this.api.getApiName();
    }

    @Override
    public void execute() {
        this.api.fireClearing();
        long l1 = System.currentTimeMillis();
        try {
            this.api.doStart();
        } catch (Throwable localThrowable) {
            ErrorReporter.report(localThrowable, getClass(), "clear specialized api: " + this.api.getApiName());
        }
        long l2 = System.currentTimeMillis();
        ConsoleLogger.println("Server API [" + this.api.getApiName() + "] - clear took " + (l2 - l1) + "ms");

        this.api.fireCleared();
    }
}
