/*
 * Compares two orders by the tick count OrderEntryAPI computes for each, ascending when the flag
 * is true and descending otherwise; any throwable, such as one from a non-order argument, makes
 * them compare equal.
 */
package CVS.dom.connection;

import CVS.orderentry.OrderEntryAPI;
import CVS.util.ObjectComparator;

class OrderPriorityComparator implements ObjectComparator
{
  private boolean ascending;
  public OrderPriorityComparator(boolean ascending) {
    this.ascending = ascending;
  }
  @Override
  public int compare(Object first, Object second) {
    int firstTicks = 0;
    int secondTicks = 0;
    try {
      CVSOrder firstOrder = (CVSOrder) first;
      CVSOrder secondOrder = (CVSOrder) second;
      OrderEntryAPI api = OrderEntryAPI.getInstance();
      firstTicks = api.calculateOrderTicks(firstOrder, true);
      secondTicks = api.calculateOrderTicks(secondOrder, true);
      // For ticks 5 and 2, ascending returns 3, placing the 2-tick order first.
      if (this.ascending)
        return ( firstTicks - secondTicks );
      else
        return ( secondTicks - firstTicks );
    } 
    catch ( Throwable error ) { 
      return 0; 
    }
  }
}
