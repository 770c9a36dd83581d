/*
 * Wraps a StrategyService so that its notifyListeners runs when the task executes; the constructor
 * rejects a null service through requireNonNull.
 */
package CVS.marketmaking.schedule;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Notify listeners task
 */
/*unit*/ class NotifyListenersTask extends RunnableTask {
    /*unit*/ final StrategyService service;

    NotifyListenersTask(StrategyService service) {
        super();
        Objects.requireNonNull(service);
        this.service = service;
    }

    @Override
    protected void execute() {
        service.notifyListeners();
    }
}
