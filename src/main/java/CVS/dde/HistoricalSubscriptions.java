/*
 * Keeps one HistoricalTopic per registered key and logs each register and unregister batch. Unlike
 * the draining collectors, collectTopics reports every key still registered on each call.
 */
package CVS.dde;

import CVS.collections.ObjectListView;
import CVS.quotes.BidAskMode;
import CVS.util.ConsoleLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

class HistoricalSubscriptions extends DdeSubscriberBase {
   private HashMap historicals = new HashMap();

   public HistoricalSubscriptions() {
   }

   @Override
   public void release() {
      if (!this.isReleased2()) {
         this.historicals.clear();
         super.release();
      }
   }

   @Override
   protected void register(ObjectListView keys) {
      // The log line lists the keys separated by commas, and flushLog then writes it out.
      ConsoleLogger.print("" + "[" + "." + "]" + "DDE:@" + BidAskMode.TOP_BID_ASK + " registering historicals:");

      for(int i = 0; i < keys.size(); ++i) {
         if (i > 0) {
            ConsoleLogger.print(", ");
         }

         ConsoleLogger.print(keys.get(i));
      }

      ConsoleLogger.flushLog();
      synchronized(this.historicals) {
         for(int i = 0; i < keys.size(); ++i) {
            String k = (String)keys.get(i);
            // A key that is already registered gets a fresh topic, which replaces the earlier map
            // entry.
            HistoricalTopic found = new HistoricalTopic(this, k);
            this.historicals.put(k, found);
         }
      }

   }

   @Override
   protected void unregister(ObjectListView keys) {
      ConsoleLogger.print("" + "[" + "." + "]" + "DDE:@" + BidAskMode.TOP_BID_ASK + " unregistering historicals:");

      for(int i = 0; i < keys.size(); ++i) {
         if (i > 0) {
            ConsoleLogger.print(", ");
         }

         ConsoleLogger.print(keys.get(i));
      }

      ConsoleLogger.flushLog();
      synchronized(this.historicals) {
         for(int i = 0; i < keys.size(); ++i) {
            String k = (String)keys.get(i);
            HistoricalTopic found = (HistoricalTopic)this.historicals.remove(k);
            // Unknown keys are skipped. A topic that is found is released after it leaves the map.
            if (found != null) {
               found.release();
            }
         }
      }

   }

   public void collectTopics(HashSet out) {
      synchronized(this.historicals) {
         // Copies the keys under the map lock, so the caller's set gets a consistent snapshot even
         // if register or unregister runs at the same time.
         for (String k : (Set<String>) this.historicals.keySet()) {
            out.add(k);
         }

      }
   }
}
