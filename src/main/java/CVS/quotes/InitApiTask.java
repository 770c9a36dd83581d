/*
 * Task that initializes one EventSourceBase. It fires the initing event, calls doOpen, logs how
 * many milliseconds that call took, and then fires the inited event. A throwable from doOpen is
 * reported and the inited event still fires, so listeners always see both events.
 */
package CVS.quotes;

import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.Task;

class InitApiTask
        implements Task {
    private EventSourceBase api;

    public InitApiTask(ServerAPI paramServerAPI, EventSourceBase paramEventSourceBase) {
        this.api = paramEventSourceBase;
    }

    @Override
    public String getName() {
        return "Init " + this.api.getApiName();
    }

    @Override
    public void execute() {
        this.api.fireIniting();
        long l1 = System.currentTimeMillis();
        try {
            this.api.doOpen();
        } catch (Throwable localThrowable) {
            ErrorReporter.report(localThrowable, getClass(), "initing specialized api: " + this.api.getApiName());
        }
        long l2 = System.currentTimeMillis();
        ConsoleLogger.println("Server API [" + this.api.getApiName() + "] - init took " + (l2 - l1) + "ms");

        this.api.fireInited();
    }
}
