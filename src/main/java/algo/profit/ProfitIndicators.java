/*
 * Groups the profit indicators the session's setup asks for and owns their lifetime. The
 * constructor reads two boolean setup params and adds a realized and/or an unrealized indicator,
 * so the list holds zero to two entries. Callers read them through getDataSet, and release
 * disposes each one.
 */
package algo.profit;

import CVS.LifecycleObject;
import CVS.algo.AlgoRuntime;
import CVS.algo.SetupParams;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import qst.trading.params.ValueBool;

/*
 * Группировать все индикаторы прибыли
 */
public class ProfitIndicators extends LifecycleObject {

   private ObjectList indicators = new ObjectList( 1 );

   public ProfitIndicators( AlgoRuntime context ) {

      SetupParams params = context.getSession().getSetupParams();
      
      // Each flag is read as a ValueBool; when both are false, the data set is empty.
      if (((ValueBool)params.getValue(params.findParam("Show Realized Profit"))).value()) {
         indicators.add(new RealizedProfitIndicator(context));
      }

      if (((ValueBool)params.getValue(params.findParam("Show Unrealized Profit"))).value()) {
         indicators.add(new UnrealizedProfitIndicator(context));
      }

   }

   /**
    * The isReleased2 guard makes repeat calls no-ops. Indicators are disposed before the list that
    * holds them is released.
    */
   @Override
   public void release() {
      if( isReleased2() ) {
         return;
      }
      
      for( int i = 0; i < indicators.size(); i++ ) {
         ((ProfitIndicatorBase)indicators.get( i )).dispose();
      }

      indicators.release();
      super.release();
   }

   public ObjectListView getDataSet() {
      return indicators.getView();
   }

}
