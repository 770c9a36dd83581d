/*
 * Buy and sell labelled from the OrderEntry bundle; CrossEntry and OrderWatcher import
 * CVS.order.Side instead.
 */
package CVS.rfq2;

import CVS.i18n.Messages;

public enum Side {
  BUY(Messages.getMessage("OrderEntry", "Buy")),
  SELL(Messages.getMessage("OrderEntry", "Sell"));

  private String label;

  Side(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
