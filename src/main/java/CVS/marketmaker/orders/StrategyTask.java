package CVS.marketmaker.orders;

import CVS.util.ScheduledTask;

class StrategyTask extends ScheduledTask {
  final StrategyExecutor owner;
  private Operation operation;
  private CombineMode mode;
  private Priority priority;

  public StrategyTask(
    StrategyExecutor owner, Operation operation, CombineMode mode, Priority priority
  ) { 
    // execute dereferences owner, so it is required here. The other arguments are passed on
    // unchecked.
    if (owner == null) throw new NullPointerException();
    this.owner = owner;
    this.operation = operation;
    this.mode = mode;
    this.priority = priority;
  }
  
  /**
   * Runs on timer expiry and resubmits through the owner's normal path.
   */
  @Override
  public void execute() {
    owner.submitWith(operation, mode, priority);
  }

}
