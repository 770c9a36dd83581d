package CVS.infoline;

import CVS.util.WorkerThread;
import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Reads the portfolio from the server off the caller's thread and replaces the panel's entries
 * with it. Nothing changes when the server gives no portfolio.
 */
class LoadPortfolioTask extends WorkerThread {
  final PortfolioPanel portfolio;

  LoadPortfolioTask(PortfolioPanel portfolio, String name) {
    super(name);

    this.portfolio = Objects.requireNonNull(portfolio);
  }

  @Override
  public void doWork() {
    XmlNode n = portfolio.portfolioStore.getPortfolio();
    if (n != null)
      portfolio.loadPortfolio(n);
  }

}
