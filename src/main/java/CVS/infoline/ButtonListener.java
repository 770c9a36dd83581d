/*
 * Forwards each action string it receives from the portfolio's buttons and list to
 * PortfolioPanel.handleAction; the panel must be non-null at construction.
 */
package CVS.infoline;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ButtonListener implements StringActionListener {

    final PortfolioPanel portfolio;

    ButtonListener(PortfolioPanel portfolio) {
        Objects.requireNonNull(portfolio);
        this.portfolio = portfolio;
    }

    @Override
    public void actionPerformed(String action) {
        portfolio.handleAction(action);

    }
}
