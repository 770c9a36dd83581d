/*
 * Relays order entry events to the position bar's refresher. Order updates, order removals and
 * full refreshes each call markPlaced; order changes and every contingency event are ignored.
 */
package CVS.ladder.view;

import CVS.orderentry.OrderEntryListener;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.contingency.OrderContingency;

import java.util.Objects;

class OrderPositionListener
implements OrderEntryListener {
  final OrderPositionBar positionBar;

  OrderPositionListener (OrderPositionBar bar) {
    Objects.requireNonNull(bar);
    this.positionBar = bar;
  }

  @Override
  public void onOrderChanged (AccountDescription acc, CVSOrder cvsOrder, boolean ok) {}

  /**
   * Local and remote updates are treated the same, since localChange is not checked. Unlike the
   * connection listener, this does not check the bar's disposed29 flag.
   */
  @Override
  public void onOrderUpdated (AccountDescription acc, OrderEntry order, boolean localChange) {
    positionBar.refresher.markPlaced();
  }

  @Override
  public void onOrderRemoved (AccountDescription acc, OrderEntry order, boolean localChange) {
    positionBar.refresher.markPlaced();
  }

  /**
   * A full refresh triggers the same mark as a single order update.
   */
  @Override
  public void onRefresh () {
    positionBar.refresher.markPlaced();
  }

  @Override
  public void onContractUpdated (OrderContingency oc, boolean localChange) {}

  @Override
  public void onContractRemoved (OrderContingency oc, boolean localChange) {}

  @Override
  public void onContractChanged (OrderContingency oc, boolean localChange) {}

}
