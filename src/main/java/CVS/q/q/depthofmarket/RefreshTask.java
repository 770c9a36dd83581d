/*
 * One queued refresh: when run it marks itself pending, refreshes the owner's markers and
 * schedules a timer refresh; DomPoller reads isPending to decide whether to queue another.
 */
package CVS.q.q.depthofmarket;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask {

   final DepthOfMarketTableModel owner;

   @Override
   protected void execute() {
      pending = true;
      owner.refreshMarkers();
      owner.refreshTimer.scheduleRefresh();
   }
   private boolean pending;

   RefreshTask(DepthOfMarketTableModel o) {
      super();
      Objects.requireNonNull(o);
      owner = o;
   }

   public boolean isPending() {
      return pending;
   }
}
