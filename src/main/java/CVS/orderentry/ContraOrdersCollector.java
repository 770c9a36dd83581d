/*
 * Filters an iterator of order keys down to the SimpleOrderKey instances, collecting them in
 * iteration order into the list that getContraOrders returns.
 */
package CVS.orderentry;

import CVS.collections.ObjectList;
import CVS.dom.connection.OrderKey;
import CVS.dom.connection.SimpleOrderKey;
import CVS.util.ErrorReporter;

import java.util.Iterator;

public class ContraOrdersCollector {
  private ObjectList contraOrders;

  public ContraOrdersCollector(Iterator contraOrders) {
    this.contraOrders = new ObjectList();
    // Any failure, such as an element that is not an OrderKey, is reported and ends the loop,
    // keeping the keys already gathered.
    try  {
      while (contraOrders.hasNext()) {
        OrderKey bookName = (OrderKey) contraOrders.next();

      // Other key types, including null elements, are skipped, so the list may be empty.
      if(!(bookName instanceof SimpleOrderKey))
        continue;

        this.contraOrders.add((SimpleOrderKey) bookName);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "ENLT - extract from the contra orders set");
    }
  }

  public ObjectList getContraOrders() {
    return contraOrders;
  }
}
