/*
 * Fills the shared summary rows from a live trading session. setOrder registers this object as a
 * listener on the session's trading API and schedules a background recalculation, and each fill
 * reported by that API schedules another one. Positions and the profit summary are read from the
 * API with history excluded, and the release hooks leave them alone. The commissions object is
 * built here and kept until the session changes or release runs. onTradingId blanks the displayed
 * values when no session is set or when the current session's trading id matches.
 */
package CVS.summary;

import CVS.algo.InstrumentAdapter;
import CVS.algo.SessionContext;
import CVS.H.order.bridge.AlgoOrder;
import CVS.H.order.bridge.AlgoTradingApi;
import CVS.H.order.bridge.Commissions;
import CVS.H.order.bridge.OrderListener;
import CVS.H.order.bridge.PositionProfit;
import CVS.H.order.bridge.PositionWrapper;
import CVS.H.order.bridge.PositionsSet;

import java.util.Objects;

import qst.trading.bridge.EPositionsSet;
import qst.trading.bridge.ITradingId;

public class OrderSummary extends SummaryUpdater implements OrderListener {
   private SessionContext order;
   private Commissions context;
   /**
    * Session that the cached commissions object was built for; contextOf compares against this
    * field, not against order.
    */
   private SessionContext contextOrder;

   public OrderSummary(SummaryModel model) {
      super(model);
   }

   @Override
   public void release() {
      if ( !this.isReleased2() ) {
         super.release();
         this.unsubscribe(this.order);
         if (this.context != null) {
            this.context.release();
            this.context = null;
         }

      }
   }

   /**
    * A different session, including a change to or from null, moves the listener and schedules a
    * full recompute with reset true. The same session again schedules an incremental pass with
    * reset false. Null schedules nothing.
    */
   public void setOrder( SessionContext instance ) {
      SessionContext algo = this.order;
      boolean update = false;
      if (!Objects.equals(instance, algo)) {
         this.unsubscribe(algo);
         this.order = instance;
         if (instance != null) {
            AlgoTradingApi trapi = (AlgoTradingApi)instance.getRuntime().tradingAPI();
            if (trapi != null) {
               trapi.addListener(this);
            }
         }

         update = true;
      }

      if (instance != null) {
         super.scheduleUpdate(instance, update);
      }

   }

   /**
    * Exceptions are swallowed, so a failing API or model call does not propagate to whoever
    * delivers the trading id.
    */
   public void onTradingId( ITradingId tradingId ) {
      try {
         SessionContext algo = this.order;
         if (algo == null) {
            this.resetModel();
         } else if (Objects.equals(algo.getTradingId(), tradingId)) {
            this.unsubscribe(algo);
            this.resetModel();
         }
      } catch (Throwable ignored) {
      }

   }

   @Override
   public void onOrderPlaced( AlgoOrder order ) {
   }

   @Override
   public void onOrderCanceled( AlgoOrder order ) {
   }

   @Override
   public void onOrderUpdated( AlgoOrder order ) {
   }

   @Override
   public void onOrderReplaced( AlgoOrder order, AlgoOrder replacement ) {
   }

   @Override
   public void onOrderFilled( AlgoOrder order, PositionWrapper position ) {
      // Passes the current session again, which only schedules an incremental update with reset
      // false; with no session set nothing happens.
      this.setOrder(this.order);
   }

   protected PositionsSet positionsOf( SessionContext instance ) {
      if (instance == null) {
         return null;
      } else {
         AlgoTradingApi trapi = (AlgoTradingApi)instance.getRuntime().tradingAPI();
         // History is excluded here as in summaryOf, so the positions and the summary describe the
         // same set.
         return trapi == null ? null : (PositionsSet)trapi.getPositions(EPositionsSet.ALGO_EXCLUDE_HISTORY);
      }
   }

   protected InstrumentAdapter instrumentOf( SessionContext instance ) {
      if (instance == null) {
         return null;
      } else {
         return (InstrumentAdapter)instance.getRuntime().setup().instrument();
      }
   }

   protected PositionProfit summaryOf( SessionContext instance ) {
      if (instance == null) {
         return null;
      } else {
         AlgoTradingApi trapi = (AlgoTradingApi)instance.getRuntime().tradingAPI();
         return trapi == null ? null : trapi.getPositionProfit(EPositionsSet.ALGO_EXCLUDE_HISTORY);
      }
   }

   /**
    * Created on first use and kept while the session stays the same. A different session replaces
    * it; otherwise it is released in release.
    */
   protected Commissions contextOf( SessionContext instance ) {
      if (this.context != null && !Objects.equals(this.contextOrder, instance)) {
         this.context.release();
         this.context = null;
      }
      if (this.context == null) {
         this.contextOrder = instance;
         // A null session still gets a commissions object built from nulls, so this method never
         // returns null.
         if (instance == null) {
            this.context = new Commissions(null, null);
         } else {
            this.context = new Commissions(instance.getSetupParams());
         }
      }

      return this.context;
   }

   /**
    * Does nothing for null; otherwise removes this listener from the session's trading API if the
    * session has one.
    */
   private void unsubscribe( SessionContext instance ) {
      if (instance == null) {
         return;
      }
      AlgoTradingApi trapi = (AlgoTradingApi)instance.getRuntime().tradingAPI();
      if (trapi != null) {
         trapi.removeListener(this);
      }

   }

   /**
    * Empty, unlike PositionSummary: neither the position set nor the profit summary is released
    * here.
    */
   @Override
   protected void releasePositions( PositionsSet instance ) {
   }

   @Override
   protected void releaseSummary( PositionProfit instance ) {
   }

   @Override
   protected InstrumentAdapter getInstrument( Object instance ) {
      return this.instrumentOf((SessionContext)instance);
   }

   @Override
   protected PositionsSet getPositions( Object instance ) {
      return this.positionsOf((SessionContext)instance);
   }

   @Override
   protected PositionProfit getSummary( Object instance ) {
      return this.summaryOf((SessionContext)instance);
   }

   @Override
   protected Commissions createContext( Object instance ) {
      return this.contextOf((SessionContext)instance);
   }
}
