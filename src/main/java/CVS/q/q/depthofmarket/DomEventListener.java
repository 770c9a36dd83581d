/*
 * Position listener: each added or removed net position only schedules a refresh through the
 * owner's refresh timer, instead of updating rows itself.
 */
package CVS.q.q.depthofmarket;

import CVS.orderentry2.ConnectionDataListener;
import CVS.orderentry2.NetPosition;
import CVS.r.order.MessageView;

import java.util.Objects;

class DomEventListener implements ConnectionDataListener {

   final DepthOfMarketTableModel owner;

   DomEventListener(DepthOfMarketTableModel o) {
      Objects.requireNonNull(o);
      owner = o;
   }

   @Override
   public void onAdded(MessageView view, NetPosition pos) {
      owner.refreshTimer.scheduleRefresh();
   }

   @Override
   public void onRemoved(MessageView view, NetPosition pos) {
      owner.refreshTimer.scheduleRefresh();
   }
}
