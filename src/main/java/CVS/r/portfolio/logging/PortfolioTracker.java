/*
 * Gathers one log entry for an order action and passes it on to be logged. begin starts a fresh
 * Order, the setters and loadMarketData fill in its response, user, balance, working orders,
 * positions and account figures, and flush starts a SnapshotWorker that completes and enqueues it.
 * The package-private fields (pending, orderChanged, entry, logger) are shared with
 * OrderEventListener and SnapshotWorker, which run on other threads.
 */
package CVS.r.portfolio.logging;

import CVS.collections.ObjectList;
import CVS.contract.Money;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.BaseOrder;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OeFlags;
import trade.order.OrderAction;
import trade.order.Order;
import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.order.TradingMode;

/**
 * Lazy singleton holding one Order at a time. begin replaces it, flush hands it to a
 * SnapshotWorker, and the worker enqueues it to the logger.
 */
public class PortfolioTracker {
   /**
    * volatile so that the double-checked locking in getInstance publishes a fully constructed
    * tracker.
    */
   private static volatile PortfolioTracker instance;
   private OrderEventListener listener;

   /**
    * If the "log_protofolio" flag cannot be read, it counts as disabled. Creating the
    * PortfolioLogger starts its writer thread, and the listener starts receiving order-entry
    * events right away.
    */
   private PortfolioTracker() {
      try {
         enabled = OeFlags.getInstance().getBoolean("log_protofolio");
      } catch (Exception e) {
         enabled = false;
         e.printStackTrace();
      }
      logger = new PortfolioLogger();
      listener = new OrderEventListener(this);
      OrderEntryAPI.getInstance().addEventListener(this.listener);
   }

   public static PortfolioTracker getInstance() {
      if (instance == null) {
         synchronized(PortfolioTracker.class) {
            if (instance == null) {
               instance = new PortfolioTracker();
            }
         }
      }

      return instance;
   }

   /**
    * This only clears the reference. The next getInstance builds a new tracker with its own logger
    * thread and listener.
    */
   public static void reset() {
      synchronized(PortfolioTracker.class) {
         instance = null;
      }
   }

   private boolean enabled=false;
   /**
    * Set by begin. Cleared by flush when the entry is not recorded, or by SnapshotWorker when it
    * finishes or when building holdings fails.
    */
   boolean pending = false;
   boolean orderChanged = false;
   Order entry;
   PortfolioLogger logger;

   /**
    * Replaces any previous entry. Without a registration, or one with no pricing, the entry has no
    * account, so shouldRecord returns false and flush discards it.
    */
   public void begin(OrderAction action, MultiLegOrder registration) {
      try {
         this.pending = true;
         this.entry = new Order();
         this.entry.action = action;
         if (registration != null) {
            this.entry.legs = registration;
            if (registration.getPricing() != null) {
               this.entry.account = registration.getPricing();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Does nothing unless begin has been called. When the entry is recorded, pending stays true
    * until the SnapshotWorker ends, so isPending reports the background work.
    */
   public void flush() {
      try {
         if (!this.pending) {
            return;
         }

         if (this.entry != null) {
            if (this.shouldRecord()) {
               SnapshotWorker snapshotWorker = new SnapshotWorker(this);
               snapshotWorker.start();
            } else {
               this.pending = false;
            }

            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public boolean isPending() {
      return this.pending;
   }

   /**
    * legs is replaced even with null, but account is only overwritten when a snapshot is given.
    */
   public void updateSnapshot(MultiLegOrder snapshot) {
      try {
         if (this.entry != null) {
            this.entry.legs = snapshot;
            if (snapshot != null) {
               this.entry.account = snapshot.getPricing();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * setCashBalance, setOrder and setUserId all dereference entry, so begin must come first. Only
    * setCashBalance catches the resulting NullPointerException.
    */
   public void setCashBalance(double balance) {
      try {
         this.entry.averagePrice = balance;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Fills the entry from the live account: a routable flag, working orders, positions, and
    * account settings with purchasing power and margin requirements as Money. Any failure after
    * the routable lookup stops the remaining steps.
    */
   public void loadMarketData() {
      try {
         if (!this.shouldRecord()) {
            return;
         }

         this.orderChanged = false;

         // Kept in its own try so that a failure to resolve the account or its live state still
         // lets the orders and positions load.
         try {
            AccountDescription account = OrderEntryAPI.getInstance().getAccountForRef(this.entry.account);
            this.entry.routable = OrderEntryAPI.getInstance().isAccountLive(account, TradingMode.LIVE);
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.entry.subOrders = new ObjectList();
         this.entry.subOrders.addAll(OrderEntryAPI.getInstance().getWorkingOrders(OrderEntryAPI.getInstance().getAccountForRef(this.entry.account),TradingMode.LIVE));
         this.entry.expiry = new ObjectList();
         this.entry.expiry.addAll(OrderEntryAPI.getInstance().getPositions(entry.account, TradingMode.LIVE));
         this.entry.venue = OrderEntryAPI.getInstance().getAccountSettings(OrderEntryAPI.getInstance().getAccountForRef(this.entry.account),TradingMode.LIVE);

         if (this.entry.venue != null) {
            // A setting is turned into Money only when present. Otherwise bid or ask keeps its
            // earlier value.
            if (this.entry.venue.getSettingValue(AccountField.PURCHASING_POWER, false) != null) {
               this.entry.bid = new Money(this.entry.venue.getSettingValue(AccountField.PURCHASING_POWER, false));
            }

            if (this.entry.venue.getSettingValue(AccountField.TOTAL_MARGIN_REQS, false) != null) {
               this.entry.ask = new Money(this.entry.venue.getSettingValue(AccountField.TOTAL_MARGIN_REQS, false));
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void setOrder(BaseOrder order) {
      this.entry.response = order;
   }

   public void setUserId(String userId) {
      this.entry.origOrderId = userId;
   }

   /**
    * A null entry and any exception both count as recordable. Accounts on PTS, QOR or QST_FIX
    * feeds are never recorded.
    */
   private boolean shouldRecord() {
      try {
         if (entry == null) return true;
         // an entry without an account is not recorded
         if (entry.account == null) return false;
         if (entry.account.getAccount() == FeedSource.PTS ||
                 entry.account.getAccount() == FeedSource.QOR ||
                 entry.account.getAccount() == FeedSource.QST_FIX) return false;
         return true;
      } catch (Exception e) {
         e.printStackTrace();
      }
      return true;
   }

   public boolean isEnabled() {
      return enabled;
   }

}
