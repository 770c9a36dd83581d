package CVS.monitor.model.quote;

import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.StringJoiner;
import java.util.logging.Level;

/**
 * Registers the bid/ask quote of one contract at one quote level and hands it to the data model;
 * OeDataModel queues one per contract when it is built.
 */
class OrderHelper extends RunnableTask {

  private final OeDataModel model;

  private final BidAskMode level;

  private final Contract contract;

  OrderHelper(OeDataModel model, BidAskMode qlevel, Contract contract) {
    this.model = model;
    this.level = qlevel;
    this.contract = contract;
  }

  @Override
  protected void execute() {
    // A failing contract is reported and does not stop the other queued jobs.
    try {
      OeDataModel.LOG.log(Level.INFO, "Register " + Thread.currentThread().getName() + " "
          + contract + " " + level);
      QuoteModel quote = ServiceLocator.getInstance().getQuoteHandler().findQuote(contract, level);
      model.attachQuote(contract, quote);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "OrderHelper - run() - "
          + contract + " at level " + level);
    }
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", OrderHelper.class.getSimpleName() + "[", "]")
        .add("contract=" + contract)
        .add("level=" + level)
        .toString();
  }

}
