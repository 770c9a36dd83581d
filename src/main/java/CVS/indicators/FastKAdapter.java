/*
 * Exposes the fast stochastics indicator's %K values as a ValueFunction so the EMA that builds %D
 * can read them per timestamp.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Adapter that provides values for %D smoothing.
 */
class FastKAdapter
   implements ValueFunction {

   final FastStochasticsIndicator owner;

   FastKAdapter(FastStochasticsIndicator owner) {
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public double value(Object timeStamp) {
      return owner.kValueForSource(timeStamp);
   }
}
