/*
 * Accumulates backtest fills into net positions. onFill finds or creates the NetPosition for a
 * fill, adds the fill to its position, logs it and passes the fill to the PositionListener.
 * Positions are created lazily on the first fill, each with its own ContractProfitEngine, and are
 * kept until release frees them. setup only stores the context and clock.
 */
package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.algo.AlgoLogger;
import CVS.algo.BacktestParams;
import CVS.contract.Contract;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.util.ErrorReporter;

import java.util.Collection;
import java.util.Hashtable;

class PositionTracker extends LifecycleObject {

   private PositionListener listener;
   private AlgoLogger logger;
   private BacktestParams context;
   private PriceRangeManager clock;

   /**
    * NetPosition objects stored by onFill under the fill's getPrice() value; the table's own lock
    * guards lookup-or-create and release.
    */
   private Hashtable positions;


   //*****************************************************************************************************************
   public PositionTracker( PositionListener listener, AlgoLogger logger){
      this.listener = listener;
      this.logger = logger;
      this.positions = new Hashtable();
   }


   //*****************************************************************************************************************
   public void setup( BacktestParams context, PriceRangeManager clock){
      this.context = context;
      this.clock = clock;
   }


   //*****************************************************************************************************************
   @Override
   public void release(){
      if( isReleased2() ){
         return;
      }
      // Frees both the inner position and the NetPosition for every entry, then empties the table.
      synchronized( this.positions ) {
         for (NetPosition np : (Collection<NetPosition>)this.positions.values()) {
            np.getPosition().release();
            np.release();
         }
         this.positions.clear();
      }
      // Nulling these turns later notifications and log calls into no-ops.
      this.listener = null;
      this.logger = null;
      super.release();
   }


   //*****************************************************************************************************************
   public NetPosition getPosition( Contract contract) {
      // Returns null when nothing is stored under the given key.
      return (NetPosition)this.positions.get( contract);
   }


   //*****************************************************************************************************************
   public void onFill( CVSOrder order, FilledOrder fill){
      try {
         NetPosition npos;
         // Lookup and insert share one lock, so two simultaneous fills with the same key cannot
         // each create a position.
         synchronized( this.positions ){
            npos = (NetPosition)this.positions.get( fill.getPrice());
            if( npos == null ){
               npos = new NetPosition( fill.getContract(), new ContractProfitEngine( fill.getPrice()));
               this.positions.put( fill.getPrice(), npos);
            }
         }
         npos.getPosition().addOrder( fill);
         logEvent("OE - fill position: " + fill);
         notifyListener( fill);
      } catch( Throwable ex ){
         // Failures are reported, not thrown, so the caller's fill processing continues.
         ErrorReporter.report(ex, getClass(), "TAG - process fill position");
      }
   }


   //*****************************************************************************************************************
   private void notifyListener( FilledOrder fo){
      // Read once into a local, so a concurrent release cannot null it between the check and the
      // call.
      PositionListener listener_ = this.listener;
      if( listener_ != null ){
         listener_.onPositionChange( fo);
      }
   }


   //*****************************************************************************************************************
   private void logEvent( String msg){
      AlgoLogger logger_ = this.logger;
      if( logger_ != null ){
         logger_.log( msg);
      }
   }

}
