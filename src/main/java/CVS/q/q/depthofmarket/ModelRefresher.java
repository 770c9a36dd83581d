/*
 * Refresh listener that stops the owner's refreshing and reports that updates stopped, unless the
 * owner is disposed; resize events are ignored.
 */
package CVS.q.q.depthofmarket;

import java.util.Objects;

class ModelRefresher implements DomRefreshListener {

   final DepthOfMarketTableModel owner;

   ModelRefresher(DepthOfMarketTableModel o) {
      Objects.requireNonNull(o);
      owner = o;
   }

   @Override
   public void onResize(double newWidth, double percentageOfBase) {
   }

   @Override
   public void refresh() {
      if (owner.disposed) {
         return;
      }
      owner.stopRefresh();
      owner.notifyUpdatesStopped();
   }
}
