/*
 * Wraps a StrategyService so that its saveStrategies runs when the task executes; the constructor
 * rejects a null service through requireNonNull.
 */
package CVS.marketmaking.schedule;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Save strategies task
 */
/*unit*/ class SaveStrategiesTask extends RunnableTask {
    /*unit*/ final StrategyService service;

    SaveStrategiesTask(StrategyService service) {
        super();
        Objects.requireNonNull(service);
        this.service = service;
    }

    @Override
    protected void execute() {
        service.saveStrategies();
    }
}
