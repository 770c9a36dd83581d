/*
 * Holds the algo runtime shared by the profit indicators and derives the instrument and its
 * currency Money from that runtime's setup. The default recalculate does nothing and the default
 * value is 0; subclasses override both.
 */
package algo.profit;

import CVS.algo.AlgoRuntime;
import CVS.algo.InstrumentAdapter;
import CVS.chart.AbstractIndicator;
import CVS.contract.Money;

/*
 * Основной код для вычисления реализованной и нереализованный прибыли сгруппированный в базовый класс
 */
class ProfitIndicatorBase extends AbstractIndicator {

   private AlgoRuntime context;

   public ProfitIndicatorBase( AlgoRuntime context ) {
      this.context = context;
   }

   @Override
   public void dispose() {
      if( isDisposed() ) {
         return;
      }
      
      // After dispose, getContext returns null, so getInstrument and getPointValue must not be
      // called.
      context = null;
      super.dispose();
   }

   public AlgoRuntime getContext() {
      return context;
   }

   public InstrumentAdapter getInstrument() {
      return (InstrumentAdapter)getContext().setup().instrument();
   }

   /**
    * Uses the Money returned as the instrument's currency; subclasses multiply its amount by a
    * price-unit profit.
    */
   public Money getPointValue() {
      return getInstrument().getWrapped().getCurrency();
   }

   @Override
   protected void recalculate() {
   }

   @Override
   protected double computeComponentValue( String cid, Object param ) {
      return 0;
   }

}
