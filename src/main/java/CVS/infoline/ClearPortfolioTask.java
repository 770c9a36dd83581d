/*
 * Empties the portfolio's list and outer panel of all child components when executed;
 * PortfolioPanel.dispose queues it as its final step.
 */
package CVS.infoline;

import CVS.util.RunnableTask;

import java.util.Objects;

class ClearPortfolioTask extends RunnableTask {
    final PortfolioPanel portfolio;

    ClearPortfolioTask(PortfolioPanel portfolio) {
        Objects.requireNonNull(portfolio);
        this.portfolio = portfolio;
    }

    @Override
    public void execute() {
        portfolio.list.removeAll();
        portfolio.panel.removeAll();
    }
}
