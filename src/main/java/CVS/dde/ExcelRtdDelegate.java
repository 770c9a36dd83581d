/*
 * Passes topic subscriptions straight to the ChartManager singleton and listens to it for key
 * changes. The latest changed-key set is held until drainPending copies it out.
 */
package CVS.dde;

import CVS.collections.ObjectListView;
import CVS.excel.chart.ChartManager;
import CVS.excel.chart.KeyListener;

import java.util.HashSet;

public class ExcelRtdDelegate extends DdeSubscriberBase implements KeyListener {
   private ChartManager hub;
   private HashSet pendingTopics = new HashSet();

   public ExcelRtdDelegate() {
      this.hub = ChartManager.getInstance();
      this.hub.addListener(this);
   }

   @Override
   protected void register(ObjectListView keys) {
      this.hub.subscribeTopics(keys);
   }

   @Override
   protected void unregister(ObjectListView keys) {
      for(int i = 0; i < keys.size(); ++i) {
         this.hub.unsubscribe((String)keys.get(i));
      }

   }

   public void drainPending(HashSet out) {
      if (this.pendingTopics.size() > 0) {
         for (String topic : (HashSet<String>) this.pendingTopics) {
            out.add(topic);
         }

         this.pendingTopics.clear();
      }
   }

   @Override
   public void onKeysChanged(HashSet added) {
      // Stores the caller's set itself, not a copy, so the clear in drainPending empties that same
      // object.
      this.pendingTopics = added;
   }

   @Override
   public void release() {
      if (!this.isReleased2()) {
         // Releases the shared hub only when isReleased2 reports false.
         this.hub.release();
      }

   }
}
