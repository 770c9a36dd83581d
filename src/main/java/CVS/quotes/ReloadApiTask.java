/*
 * Task that reloads one EventSourceBase. It fires the reloading event, calls applySettings with
 * the TimedFlag given at construction, logs how many milliseconds that call took, and then fires
 * the reloaded event. A throwable from applySettings is reported and the reloaded event still
 * fires, so listeners always see both events.
 */
package CVS.quotes;

import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.Task;

class ReloadApiTask
        implements Task {
    private EventSourceBase api;
    private TimedFlag status;

    public ReloadApiTask(ServerAPI paramServerAPI, EventSourceBase paramEventSourceBase, TimedFlag paramTimedFlag) {
        this.api = paramEventSourceBase;
        this.status = paramTimedFlag;
    }

    @Override
    public String getName() {
        return "Reload " + this.api.getApiName();
    }

    @Override
    public void execute() {
        this.api.fireReloading();
        long l1 = System.currentTimeMillis();
        try {
            this.api.applySettings(this.status);
        } catch (Throwable localThrowable) {
            ErrorReporter.report(localThrowable, getClass(), "reload specialized api: " + this.api.getApiName());
        }
        long l2 = System.currentTimeMillis();
        ConsoleLogger.println("Server API [" + this.api.getApiName() + "] - reload took " + (l2 - l1) + "ms");

        this.api.fireReloaded();
    }
}
