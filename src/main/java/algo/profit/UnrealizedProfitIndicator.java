/*
 * Plots open-position profit per price bar as an area component named "Unrealized". recalculate
 * creates a PositionSliceFinder, and each bar's slice is priced at the bar's last value. Bars
 * without a slice, or bars computed before the first recalculate, produce NaN, which displays as
 * "-".
 */
package algo.profit;

import CVS.algo.AlgoRuntime;
import CVS.algo.SetupParams;
import CVS.H.chart.overlay.PositionSlice;
import CVS.H.chart.overlay.PositionSliceFinder;
import CVS.H.order.bridge.Commissions;
import CVS.H.order.bridge.PositionProfit;
import CVS.chart.PriceBar;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;

import java.awt.Color;

class UnrealizedProfitIndicator extends ProfitIndicatorBase {

   private PositionSliceFinder calculator;
   private Commissions positions;
   private Money formatter;

   public UnrealizedProfitIndicator( AlgoRuntime context ) {

      super( context );

      setShowAll( false );
      setType("Unrealized");
      setDescription( "Unrealized Profit" );

      addComponent("Unrealized", "Area");
      setComponentProperty("Unrealized", "Area Color", new Color( 224, 78, 78 ) );
      setComponentProperty("Unrealized", "Line Width", 1 );
      setComponentProperty("Unrealized", "Enable Breakpoint", Boolean.TRUE );
      setComponentProperty("Unrealized", "Breakpoint Value", 0 );

      formatter = new Money(CurrencyCode.USD);

      // The Commissions instance comes from the session's setup params, is owned here and is
      // released in dispose.
      SetupParams p = context.getSession().getSetupParams();
      positions = new Commissions( p );

   }

   @Override
   public void dispose() {
      if( isDisposed() ) {
         return;
      }

      // Skipped when recalculate never ran, since only that method creates the calculator.
      if (calculator != null) {
         calculator.release();
      }
      positions.release();
      super.dispose();
   }

   @Override
   protected void recalculate() {
      calculator = new PositionSliceFinder( getContext() );
   }

   /**
    * Marks the open position to barAt.last and subtracts the open commission, then scales by the
    * point-value amount. For example, calcUnrealized giving 3.0 with an open commission of 0.5
    * yields 2.5, and a point value of 20 gives 50.
    */
   @Override
   protected double computeComponentValue( String cid, Object param ) {

      PriceBar barAt = (PriceBar) param;

      PositionSlice slice = null;
      
      double value = Double.NaN;

      if( calculator != null ) {
         slice = calculator.getPositionSlice( barAt );
      }

      if( slice != null ) {

         PositionProfit profit = new PositionProfit( getInstrument(), slice, positions );
         double pnl = profit.calcUnrealized( barAt.last ) - profit.getOpenCommission();

         value = getPointValue().getAmount() * pnl;


         profit.release();

      }

      return value;
   }

   /**
    * Shows "-" for NaN values; every other value goes through the USD Money formatter.
    */
   @Override
   public String getStringValueAt( int cid, Object param ) {
      
      double value = getRawValueAt( cid, param );


      if (Double.isNaN(value)) {
         return "-";
      }
      
      return formatter.format(value);
   }


}
