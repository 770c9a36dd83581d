package CVS.contra.orders;

import CVS.orderentry2.AccountDescription;
import CVS.events.AccountNotifier;
import CVS.order.TradingMode;

/**
 * The listener to trading mode changes, schedules a refresh of the model when the mode changes.
 */
class MarketStateListener implements AccountNotifier {
   
  final ContraOrderModel owner;

  /**
   * Allocate a new lsitener.
   */
  MarketStateListener ( ContraOrderModel o ) {
    if ( o == null ) {
      throw new NullPointerException();
    }
    owner = o;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void notifyAccount ( TradingMode m, AccountDescription d ) {
    // A refresh is scheduled only on a real change. The volatile field is read by the refresh
    // thread.
    if ( owner.marketState != m ) {
      owner.marketState = m;
      owner.scheduleRefresh();
    }
  }
}
