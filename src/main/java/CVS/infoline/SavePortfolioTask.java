/*
 * Runs PortfolioPanel.savePortfolio as the work step of a LargeOperation; prepare and complete do
 * nothing, and the flag goes straight to the superclass constructor.
 */
package CVS.infoline;

import CVS.util.LargeOperation;

import java.util.Objects;

class SavePortfolioTask extends LargeOperation {
    final PortfolioPanel portfolio;

    SavePortfolioTask(PortfolioPanel portfolio, boolean flag) {
        super(flag);
        Objects.requireNonNull(portfolio);
        this.portfolio = portfolio;
    }

    @Override
    public void complete() {
    }

    @Override
    public void prepare() {
    }

    @Override
    public void doWork() {
        portfolio.savePortfolio();
    }
}
