package CVS.orders.table.actions;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Register task for the quotes manager.
 *
 */
class RegisterTask extends RunnableTask {

  /** Strategies to register for quotes. */
  private ObjectList contracts;
  /** Quotes manager that owns the task. */
  final QuotesManager manager;

  /**
   * Create new task to register quotes.
   *
   * @param manager {@link QuotesManager} - manager that owns the task.
   * @param contracts {@link ObjectListView} - strategies to register.
   */
  public RegisterTask(QuotesManager manager, ObjectListView contracts) {
    super();
    this.manager = Objects.requireNonNull(manager);
    // The strategies are copied so the caller's list can be released before the task runs.
    this.contracts = new ObjectList(contracts.size());
    this.contracts.addAll(contracts);
  }

  /**
   * doRegister reports its own errors, so the copy is always released after it.
   */
  @Override
  public void execute() {
    // register quotes
    manager.doRegister(contracts.getView());
    // release contracts
    contracts.release();
  }
}
