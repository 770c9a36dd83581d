/*
 * Runnable task that, when executed, makes the given non-null quotes API notify its listeners.
 */
package CVS.quotes;

import CVS.util.RunnableTask;
import java.util.Objects;

/*package*/ class FlushTask2 extends RunnableTask {
  final StockQuotesApi target;

  /*package*/ FlushTask2(StockQuotesApi target) {
    Objects.requireNonNull(target);
    this.target = target;
  }

  @Override
  public void execute() {
    target.notifyListeners();
  }
}
