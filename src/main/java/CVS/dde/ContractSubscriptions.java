/*
 * Registers keys as quote contracts in top bid/ask mode. Each resolved contract is kept in a map
 * keyed by its underlying name, with the shared ContractWatcher attached. Unregister detaches the
 * contracts and passes the keys back to the quote handler. Symbols staged through stageSymbol
 * accumulate until collectSymbols drains them.
 */
package CVS.dde;

import CVS.collections.ObjectListView;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.ConsoleLogger;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Resolves keys to QuoteModel contracts through the quote handler, indexes them by underlying name
 * and watches each one with a ContractWatcher.
 */
class ContractSubscriptions extends DdeSubscriberBase {
   private HashMap contractsBySymbol = new HashMap();
   private HashSet pendingSymbols = new HashSet();
   private ContractWatcher updateHandler = new ContractWatcher(this);

   public ContractSubscriptions() {
   }

   @Override
   public void release() {
      if (!this.isReleased2()) {
         this.pendingSymbols.clear();
         this.contractsBySymbol.clear();
         this.updateHandler = null;
         super.release();
      }
   }

   @Override
   protected void register(ObjectListView keys) {
      BidAskMode m = BidAskMode.TOP_BID_ASK;
      // Logs the keys on one line before the flush; for example, keys A and B give "registering
      // contracts:A, B".
      ConsoleLogger.print("" + "[" + "." + "]" + "DDE:@" + m + " registering contracts:");

      for(int i = 0; i < keys.size(); ++i) {
         if (i > 0) {
            ConsoleLogger.print(", ");
         }

         ConsoleLogger.print(keys.get(i));
      }

      ConsoleLogger.flushLog();
      ObjectListView list = ServiceLocator.getInstance().getQuoteHandler().resolveQuotes(keys, m);
      // A null result from resolveQuotes leaves nothing registered and attaches the watcher to
      // nothing.
      if (list == null) {
         return;
      } else {
         synchronized(this.contractsBySymbol) {
            for (QuoteModel contract : (Iterable<QuoteModel>) list) {
               contract.addListener(this.updateHandler);
               // Two contracts with the same underlying name share one map slot, and the later one
               // replaces the earlier entry.
               String qs = contract.getUnderlying().getName();
               this.contractsBySymbol.put(qs, contract);
            }
         }

         synchronized(this.pendingSymbols) {
            for (QuoteModel q : (Iterable<QuoteModel>) list) {
               // Each resolved contract is also handed to the watcher with a null second argument,
               // under the pending-set lock.
               this.updateHandler.watch(q, null);
            }

         }
      }
   }

   @Override
   protected void unregister(ObjectListView keys) {
      BidAskMode m = BidAskMode.TOP_BID_ASK;
      ConsoleLogger.print("" + "[" + "." + "]" + "DDE:@" + m + " unregistering contracts:");

      for(int i = 0; i < keys.size(); ++i) {
         if (i > 0) {
            ConsoleLogger.print(", ");
         }

         ConsoleLogger.print(keys.get(i));
      }

      ConsoleLogger.flushLog();
      synchronized(this.contractsBySymbol) {
         for(int i = 0; i < keys.size(); ++i) {
            String key = (String)keys.get(i);
            // The map is keyed by underlying name, so a key detaches a contract only when it
            // equals that name.
            QuoteModel q = (QuoteModel)this.contractsBySymbol.remove(key);
            if (q != null) {
               q.removeListener(this.updateHandler);
            }
         }
      }

      // loadQuotes receives every key, whether or not a contract was found for it.
      ServiceLocator.getInstance().getQuoteHandler().loadQuotes(keys, m);
   }

   void stageSymbol(String symbol) {
      synchronized(this.pendingSymbols) {
         this.pendingSymbols.add(symbol);
      }
   }

   public void collectSymbols(HashSet out) {
      synchronized(this.pendingSymbols) {
         out.addAll(this.pendingSymbols);
         this.pendingSymbols.clear();
      }
   }
}
