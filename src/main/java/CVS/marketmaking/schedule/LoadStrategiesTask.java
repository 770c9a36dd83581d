/*
 * Wraps a StrategyService so that its loadStrategies runs when the task executes; the constructor
 * rejects a null service through requireNonNull.
 */
package CVS.marketmaking.schedule;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Load strategies task
 */
/*unit*/ class LoadStrategiesTask extends RunnableTask {
    /*unit*/ final StrategyService service;

    LoadStrategiesTask(StrategyService service) {
        super();
        Objects.requireNonNull(service);
        this.service = service;
    }


    @Override
    protected void execute() {
        service.loadStrategies();
    }
}
