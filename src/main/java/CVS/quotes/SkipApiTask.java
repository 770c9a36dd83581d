/*
 * Task that skips one EventSourceBase. It fires the skipping event, calls doStop, logs how many
 * milliseconds that call took, and then fires the skipped event. A throwable from doStop is
 * reported and the skipped event still fires, so listeners always see both events.
 */
package CVS.quotes;

import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.Task;

class SkipApiTask
        implements Task {
    private EventSourceBase api;

    public SkipApiTask(ServerAPI paramServerAPI, EventSourceBase paramEventSourceBase) {
        this.api = paramEventSourceBase;
    }

    @Override
    public String getName() {
        return "Skip " + this.api.getApiName();
    }

    @Override
    public void execute() {
        this.api.fireSkipping();
        long l1 = System.currentTimeMillis();
        try {
            this.api.doStop();
        } catch (Throwable localThrowable) {
            ErrorReporter.report(localThrowable, getClass(), "skip specialized api: " + this.api.getApiName());
        }
        long l2 = System.currentTimeMillis();
        ConsoleLogger.println("Server API [" + this.api.getApiName() + "] - skip took " + (l2 - l1) + "ms");

        this.api.fireSkipped();
    }
}
