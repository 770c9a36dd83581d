/*
 * Background step started by PortfolioTracker.flush that finishes the shared entry and hands it to
 * the logger. Unless the action is a cancel, it records the current leg's last price. It then
 * converts positions into Holdings, derives the doNotIncrease, allOrNone and immediateOrCancel
 * flags, waits three seconds in some cases, and finally enqueues the entry and clears pending. All
 * of this is done in place on tracker.entry.
 */
package CVS.r.portfolio.logging;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.SharedOrderBookManager;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.OrderEntry;
import CVS.r.order.AccountSettings;
import trade.order.Holding;
import trade.order.OrderAction;
import CVS.order.FeedSource;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;
import CVS.util.WorkerThread;

import java.util.HashMap;
import java.util.Map;

class SnapshotWorker extends WorkerThread {
   final PortfolioTracker tracker;

   SnapshotWorker(PortfolioTracker outer) {
      this.tracker = outer;
   }

   @Override
   protected void doWork() {
      // The quote is read only if it is already registered and is released afterwards. Any error
      // is swallowed and marketPrice keeps its previous value.
      if (this.tracker.entry.action != OrderAction.OP_CANCEL) {
         try {
            if (ServiceLocator.getInstance().getQuoteHandler().isRegistered(this.tracker.entry.legs.getCurrentLegSecurity(), BidAskMode.NO_BID_ASK)) {
               QuoteModel quote = ServiceLocator.getInstance().getQuoteHandler().getQuote(this.tracker.entry.legs.getCurrentLegSecurity(), BidAskMode.NO_BID_ASK);
               if (quote != null) {
                  double value = quote.getValueFor("ls");
                  this.tracker.entry.marketPrice = value;
               }

               ServiceLocator.getInstance().getQuoteHandler().releaseQuote(this.tracker.entry.legs.getCurrentLegSecurity(), BidAskMode.NO_BID_ASK);
            }
         } catch (Exception e) {
         }
      }

      try {
         this.tracker.entry.holdings = new ObjectList();
         // The map keeps only the first position for each order id value. A second position with
         // the same id adds no Holding.
         HashMap<Object,NetPosition> orders = new HashMap<>();

         for (NetPosition position : (Iterable<NetPosition>) this.tracker.entry.expiry) {
            if (!orders.containsKey(position.getOrderIdValue())) {
               orders.put(position.getOrderIdValue(), position);
               Holding holding = new Holding();
               Contract contract = position.getPrice();
               if (contract == null) {
                  // positions without a contract are summed up per venue
                  ObjectListView entries = position.getPositionSnapshot();
                  Map<String,Holding> venueMap = new HashMap<>();
                  // The underlying list is locked while its entries are summed, so it is not
                  // changed mid-iteration. Example: venue X with BUY 5 and then SELL 2 gives one
                  // Holding "Unsupp. X" with quantity "3".
                  synchronized (entries.getList()) {
                     for (OrderEntry entry : (Iterable<OrderEntry>) entries) {
                        String venue = entry.getVenue();
                        if (!venueMap.containsKey(venue)) {
                           Holding newHolding = new Holding();
                           newHolding.symbol = "Unsupp. " + venue;
                           int totalQty = 0;
                           if (entry.getSide() == Side.BUY) {
                              totalQty += entry.getOrderQuantity();
                           } else {
                              totalQty -= entry.getOrderQuantity();
                           }

                           newHolding.quantity = Integer.toString(totalQty);
                           venueMap.put(venue, newHolding);
                           // The first entry for a venue is already counted in the new Holding, so
                           // the accumulation below is skipped for it.
                           continue;
                        }

                        Holding tmpHolding = venueMap.get(venue);

                        try {
                           int quantity = Integer.parseInt(tmpHolding.quantity);
                           if (entry.getSide() == Side.BUY) {
                              quantity += entry.getOrderQuantity();
                           } else {
                              quantity -= entry.getOrderQuantity();
                           }

                           tmpHolding.quantity = Integer.toString(quantity);
                        } catch (Throwable e) {
                           // Once a quantity is "" it cannot be parsed again, so every later entry
                           // for that venue leaves it at "".
                           tmpHolding.quantity = "";
                        }
                     }
                  }

                  // Venue holdings are added in HashMap iteration order, which is unspecified.
                  for (Map.Entry<String,Holding> vmEntry : venueMap.entrySet()) {
                     this.tracker.entry.holdings.add(vmEntry.getValue());
                  }

                  venueMap.clear();
                  continue;
               }

               holding.symbol = contract.getName();

               try {
                  if (ServiceLocator.getInstance().getQuoteHandler().isRegistered(contract, BidAskMode.NO_BID_ASK)) {
                     QuoteModel data = ServiceLocator.getInstance().getQuoteHandler().getQuote(contract, BidAskMode.NO_BID_ASK);
                     if (data != null) {
                        double value;
                        // A trading quote uses "ls", falling back to "ps" when "ls" is not a
                        // number. A non-trading quote uses "st".
                        if (data.isTrading()) {
                           value = data.getValueFor("ls");
                           if (!data.isNumber(value)) {
                              value = data.getValueFor("ps");
                           }
                        } else {
                           value = data.getValueFor("st");
                        }

                        holding.marketValue = value;
                     }

                     ServiceLocator.getInstance().getQuoteHandler().releaseQuote(contract, BidAskMode.NO_BID_ASK);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               holding.cost = position.getAveragePrice();
               // Non-BUY sides are prefixed with "-". For example, SELL 4 becomes "-4".
               holding.quantity = position.getSide() == Side.BUY ? "" + position.getQuantity() : "-" + position.getQuantity();
               this.tracker.entry.holdings.add(holding);
            }
         }

         orders.clear();
      } catch (Throwable e) {
         this.tracker.pending = false;
         return;
      }

      try {
         // This is true if the tracked account reported a positions update after loadMarketData.
         this.tracker.entry.doNotIncrease = this.tracker.orderChanged;
         if (this.tracker.entry != null && this.tracker.entry.account != null) {
            AccountDescription account = OrderEntryAPI.getInstance().getAccountForRef(this.tracker.entry.account);
            if (account != null) {
               AccountSettings settings = account.getSettings();
               // allOrNone is set when the shared book is not started, or when the live book's
               // session does not hold the account online.
               if (!SharedOrderBookManager.getInstance().isStarted(settings)) {
                  this.tracker.entry.allOrNone = true;
               } else if (!OrderEntryAPI.getInstance().isAccountLive(account, TradingMode.LIVE)) {
                  this.tracker.entry.allOrNone = true;
               }
            }
         }
      } catch (Exception e) {
      }

      try {
         // For CQG accounts other than the default account, immediateOrCancel is set. Other feeds
         // clear it. The default CQG account leaves it unchanged.
         if (this.tracker.entry.account != null && this.tracker.entry.account.getAccount() == FeedSource.CQG) {
            AccountDescription defaultAccount = OrderEntrySettings.getInstance().getDefaultAccount();
            if (defaultAccount == null || !defaultAccount.equals(OrderEntryAPI.getInstance().getAccountForRef(this.tracker.entry.account))) {
               this.tracker.entry.immediateOrCancel = true;
            }
         } else {
            this.tracker.entry.immediateOrCancel = false;
         }
      } catch (Exception e) {
      }

      // entry.response must already be set through setOrder. A null response throws here, outside
      // any catch in this method, so the enqueue and the pending reset below do not run.
      if (this.tracker.entry.response.hasNoSession() && this.tracker.entry.account != null && (this.tracker.entry.account.getAccount() == FeedSource.OAK || this.tracker.entry.account.getAccount() == FeedSource.CQG)) {
         try {
            Thread.sleep(3000L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      // The entry object itself is queued. A later begin assigns a new Order rather than altering
      // this one, and the logger thread encodes a filtered copy of it.
      this.tracker.logger.enqueue(this.tracker.entry);
      this.tracker.pending = false;
   }
}
