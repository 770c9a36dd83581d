/*
 * Plots realized profit per price bar as an area component named "Realized". recalculate builds a
 * PositionSliceFinder, and computeComponentValue looks up the position slice for each bar and
 * turns it into a money amount. Bars with no slice, or any bar before the first recalculate, yield
 * NaN, which getStringValueAt shows as "-".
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

class RealizedProfitIndicator extends ProfitIndicatorBase {

   private PositionSliceFinder calculator;
   private Commissions positions;
   private Money formatter;

   public RealizedProfitIndicator( AlgoRuntime context ) {

      super( context );

      setShowAll( false );
      setType("Realized");
      setDescription( "Realized Profit" );

      addComponent("Realized", "Area");
      setComponentProperty("Realized", "Area Color", new Color( 76, 113, 157 ));
      setComponentProperty("Realized", "Line Width", 1 );
      setComponentProperty("Realized", "Enable Breakpoint", Boolean.TRUE );
      setComponentProperty("Realized", "Breakpoint Value", 0 );

      formatter = new Money(CurrencyCode.USD);

      // The Commissions object is built from the session's setup params, owned by this indicator
      // and released in dispose.
      SetupParams p = context.getSession().getSetupParams();
      positions = new Commissions( p );

   }

   @Override
   public void dispose() {
      if( isDisposed() ) {
         return;
      }

      // calculator exists only after recalculate has run, hence the null check.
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
    * The profit is getAvgPrice minus entry and exit commissions, scaled by the point-value amount.
    * For example, 2.5 − 0.25 − 0.25 = 2.0, and a point value of 50 gives 100. Each PositionProfit
    * is released once its bar is computed.
    */
   @Override
   protected double computeComponentValue( String cid, Object param ) {

      PositionSlice slice = null;
      
      double value = Double.NaN;

      if (calculator != null) {
         slice = calculator.getPositionSlice( (PriceBar) param );
      }

      if( slice != null ) {
         PositionProfit profit = new PositionProfit( getInstrument(), slice, positions );
         double pnl = profit.getAvgPrice() - profit.getEntryCommission() - profit.getExitCommission();

         value = getPointValue().getAmount() * pnl;

         profit.release();

      }

      return value;
   }

   /**
    * NaN becomes "-"; any other value is formatted with the USD Money formatter.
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
