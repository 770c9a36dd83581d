/*
 * Consumer thread for PortfolioLogger. While the owner's running flag is true, it blocks on the
 * queue, strips finished sub-orders from a copy of each Order, waits one second, and then sends
 * the encoded XML as a request named "OE_" plus a timestamp. Any exception is printed and the loop
 * moves on to the next order.
 */
package CVS.r.portfolio.logging;

import trade.order.OrderEncoder;
import trade.order.Order;
import CVS.quotes.ServiceLocator;
import CVS.util.Timestamps;
import CVS.util.WorkerThread;
import CVS.xml.XmlNode;

class LoggerThread extends WorkerThread {
   final PortfolioLogger owner;

   public LoggerThread(PortfolioLogger outer) {
      super("Portofolio Logger");
      this.owner = outer;
   }

   @Override
   protected void doWork() {
      while(this.owner.running) {
         try {
            Order temp = (Order)this.owner.queue.take();
            Order orderCopy = this.owner.removeFinishedOrders(temp);

            try {
               Thread.sleep(1000L);
            } catch (Exception e) {
               e.printStackTrace();
            }

            XmlNode response = OrderEncoder.encode(orderCopy);
            if (response != null) {
               // Nothing is sent when the encoder returns null.
               ServiceLocator.getInstance().sendRequest("OE_" + Timestamps.currentTimestamp(), response);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
