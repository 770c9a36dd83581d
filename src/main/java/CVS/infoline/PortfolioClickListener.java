/*
 * Drop handler for a portfolio: a dropped contract is added by its string form, and dropped plain
 * text is ignored. The portfolio must not be null.
 */
package CVS.infoline;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;

import java.awt.Point;
import java.util.Objects;

class PortfolioClickListener extends ContractDropHandler {
  final PortfolioPanel portfolio;

  PortfolioClickListener(PortfolioPanel portfolio) {
    super();
    Objects.requireNonNull(portfolio);
    this.portfolio = portfolio;
  }

  @Override
  public void dropContract(ComponentStream value, Point location) {
    portfolio.addContract(value.toString());
  }

  @Override
  public void dropText(String text, Point location) {
  }
}
