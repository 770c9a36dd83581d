package CVS.marketmaker.orders;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.marketmaking.schedule.PriceSide;

/**
 * Events notified by the orders monitor
 */
public interface OrderEventListener {
  
  /**
   * cause tells where the update came from, for example the monitor when tracking starts.
   */
  public void onOrderUpdated(PriceSide side, CVSOrder order, TriggerSource cause);
  
  public void onOrderFilled(PriceSide side, CVSOrder order, FilledOrder fill, TriggerSource cause);
  
}
