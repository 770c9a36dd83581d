/*
 * Runs as a task for one contract at one bid/ask mode. It logs the thread, contract and mode
 * through the model's logger, which is off by default, and then calls the quote handler's
 * loadQuote for that pair. Any error is reported through ErrorReporter instead of escaping to the
 * executor thread.
 */
package CVS.monitor.model.quote;

import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.contract.Contract;

import java.util.StringJoiner;
import java.util.logging.Level;

class UnregisterBidAskJob extends RunnableTask {

  private final Contract contract;

  private final BidAskMode level;

  UnregisterBidAskJob(BidAskMode qlevel, Contract contract) {
    this.level = qlevel;
    this.contract = contract;
  }

  @Override
  protected void execute() {
    try {
      String threadName = Thread.currentThread().getName();
      OeDataModel.LOG.log(Level.INFO, "Unregister " + threadName + " "
          + contract + " " + level);
      ServiceLocator.getInstance().getQuoteHandler()
          .loadQuote(contract, level);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "UnregisterBidAskJob - run() - "
          + contract + " at level " + level);
    }
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", UnregisterBidAskJob.class.getSimpleName() + "[", "]")
        .add("contract=" + contract)
        .add("level=" + level)
        .toString();
  }

}
