/*
 * Holds an unbounded queue of Orders and starts its LoggerThread in the constructor. enqueue is
 * the producer side. removeFinishedOrders is called by that thread to keep only the still-active
 * sub-orders before encoding.
 */
package CVS.r.portfolio.logging;

import CVS.collections.ObjectList;
import CVS.dom.connection.CVSOrder;
import trade.order.Order;
import CVS.order.OrderStatus;
import CVS.util.ErrorReporter;

import java.util.concurrent.LinkedBlockingQueue;

public class PortfolioLogger {
   boolean running = true;
   /**
    * Created without a capacity, so add throws IllegalStateException only once Integer.MAX_VALUE
    * elements are queued. That is the case enqueue reports.
    */
   LinkedBlockingQueue queue = new LinkedBlockingQueue<>();
   LoggerThread writer = new LoggerThread(this);

   public PortfolioLogger() {
      this.writer.start();
   }

   public void enqueue(Order order) {
      try {
         this.queue.add(order);
      } catch (IllegalStateException e) {
         ErrorReporter.report(e, this.getClass(), "No more room in the portofolio logger queue");
      }

   }

   final Order removeFinishedOrders(Order order) {
      // The filtered list is assigned to the object returned by copy(), not to the order that was
      // queued.
      Order targetOrder = order.copy();
      ObjectList filtered = new ObjectList();

      for (CVSOrder record : (Iterable<CVSOrder>) targetOrder.subOrders) {
         // A sub-order is kept only if its state is none of these ten. For example, FILLED,
         // CANCELED and PARKED sub-orders are all dropped.
         if (record.getState() != OrderStatus.FILLED && record.getState() != OrderStatus.REJECTED && record.getState() != OrderStatus.REJECTED_BY_BROKER && record.getState() != OrderStatus.CANCELED && record.getState() != OrderStatus.EXPIRED && record.getState() != OrderStatus.PARKED && record.getState() != OrderStatus.HELD && record.getState() != OrderStatus.HELD_RECALLED && record.getState() != OrderStatus.UNPLACED && record.getState() != OrderStatus.UNPLACED_DELETED) {
            filtered.add(record);
         }
      }

      targetOrder.subOrders = filtered;
      return targetOrder;
   }
}
