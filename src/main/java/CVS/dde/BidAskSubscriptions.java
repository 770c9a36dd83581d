/*
 * Tracks bid/ask symbol keys and keeps one BidAskListener attached to the OrderEntryAPI instance
 * while any symbol is subscribed. An account status update calls stageSubscribed, which copies
 * every subscribed symbol into the pending set. collectSymbols later moves that set into the
 * caller's set and empties it. Each of the two sets is guarded by its own lock.
 */
package CVS.dde;

import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryAPI;

import java.util.HashSet;

class BidAskSubscriptions extends DdeSubscriberBase {
   private HashSet pendingSymbols = new HashSet(1);
   private HashSet subscribedSymbols = new HashSet(1);
   private BidAskListener listener;

   public BidAskSubscriptions() {
   }

   @Override
   public void release() {
      if (!this.isReleased2()) {
         this.subscribedSymbols.clear();
         this.pendingSymbols.clear();
         super.release();
      }
   }

   @Override
   protected void register(ObjectListView keys) {
      synchronized(this.subscribedSymbols) {
         for (String k : (Iterable<String>) keys) {
            this.subscribedSymbols.add(k);
         }
      }

      // The listener is created at most once; later registrations only grow the subscribed set.
      if (this.subscribedSymbols.size() == 0) {
         return;
      } else if (this.listener != null) {
         return;
      } else {
         this.listener = new BidAskListener(this);
         OrderEntryAPI o = OrderEntryAPI.getInstance();
         if (o != null) {
            o.addListener(this.listener);
         }

      }
   }

   @Override
   protected void unregister(ObjectListView keys) {
      synchronized(this.subscribedSymbols) {
         for (String k : (Iterable<String>) keys) {
            this.subscribedSymbols.remove(k);
         }
      }

      // Detaching waits until the last symbol is gone. Clearing the field lets a later register
      // attach a fresh listener.
      if (this.subscribedSymbols.size() > 0) {
         return;
      } else if (this.listener == null) {
         return;
      } else {
         OrderEntryAPI o = OrderEntryAPI.getInstance();
         if (o != null) {
            o.removeListener(this.listener);
         }

         this.listener = null;
      }
   }

   final void stageSubscribed() {
      for (String k : (HashSet<String>) this.subscribedSymbols) {
         this.stageSymbol(k);
      }

   }

   private void stageSymbol(String symbol) {
      synchronized(this.pendingSymbols) {
         this.pendingSymbols.add(symbol);
      }
   }

   /**
    * Drains the pending set, so a staged symbol is reported by one call only, until the next
    * account update stages it again.
    */
   public void collectSymbols(HashSet out) {
      synchronized(this.pendingSymbols) {
         out.addAll(this.pendingSymbols);
         this.pendingSymbols.clear();
      }
   }
}
