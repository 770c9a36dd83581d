/*
 * Listens for order-entry events and, for LOADING_DATA only, disables the owning pad's cancel
 * buttons when loading starts and re-enables them when it ends; other event types fall through to
 * the no-op base.
 */
package CVS.chart.orderentry;

import CVS.events.EventType;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

class DataLoadListener extends NoOpParkCareListener {
   final SideTradePad owner;

   DataLoadListener(SideTradePad owner) {
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public void fireActionStarted(EventType type, Object ob) {
      if (type == EventType.LOADING_DATA) {
         owner.setCancelEnabled(false);
      }
   }

   @Override
   public void fireActionEnded(EventType type, Object ob) {
      if (type == EventType.LOADING_DATA) {
         owner.setCancelEnabled(true);
      }
   }
}
