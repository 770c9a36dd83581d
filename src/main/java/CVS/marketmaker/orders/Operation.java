/*
 * One unit of strategy work, tagged with its strategy params and task phase group. execute runs
 * perform only until cancel is called. Any throwable from perform is reported, not passed to the
 * caller, so one failed operation does not stop the thread running it.
 */
package CVS.marketmaker.orders;

import CVS.marketmaking.schedule.StrategyParams;
import CVS.util.ErrorReporter;

abstract class Operation {
  private StrategyParams strategy;
  private TaskPhase group;
  private boolean active;

  public Operation(StrategyParams strategy, TaskPhase group) {
    this.strategy = strategy;
    this.group = group;
    this.active = true;
  }

  public StrategyParams getStrategy() {
    return strategy;
  }

  public TaskPhase getGroup() {
    return group;
  }

  public void execute() {
    if (!active)
      return;
    try {
      perform();
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - operations - execute");
    }
  }
  
  protected abstract void perform();

  public void cancel() {
    active = false;
  }

  public boolean isCancelled() {
    return !active;
  }

}
