package CVS.orders.table.actions;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Unregister task for the quotes manager.
 *
 */
class UnregisterTask extends RunnableTask {

    /** Strategies to unregister for quotes. */
    private ObjectList contracts;
    /** Quotes manager that owns the task. */
    final QuotesManager manager;

    /**
     * Create new task to unregister quotes.
     *
     * @param manager {@link QuotesManager} - manager that owns the task.
     * @param contracts {@link ObjectListView} - strategies to unregister.
     */
    public UnregisterTask(QuotesManager manager, ObjectListView contracts) {
        super();
        this.manager = Objects.requireNonNull(manager);
        // The strategies are copied, which lets release() in QuotesManager free its own list right
        // after submitting.
        this.contracts = new ObjectList(contracts.size());
        this.contracts.addAll(contracts);
    }

    /**
     * doUnregister catches its own errors, so the copy is always released afterwards.
     */
    @Override
    public void execute() {
        // unregister quotes
        manager.doUnregister(contracts.getView());
        // release contracts
        contracts.release();
    }
}
