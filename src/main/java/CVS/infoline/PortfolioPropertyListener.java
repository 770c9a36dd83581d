/*
 * Forwards each property change to the portfolio's updateColumn, passing the changed property; the
 * portfolio must not be null.
 */
package CVS.infoline;

import CVS.properties.PropertyListener;
import CVS.properties.Property;

import java.util.Objects;

class PortfolioPropertyListener implements PropertyListener {
  final PortfolioPanel portfolio;

  PortfolioPropertyListener(PortfolioPanel portfolio) {
    Objects.requireNonNull(portfolio);
    this.portfolio = portfolio;
  }

  @Override
  public void propertyChanged(Property source) {
    portfolio.updateColumn(source);
  }
}
