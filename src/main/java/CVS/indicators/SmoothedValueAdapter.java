/*
 * Exposes FullStochastics.dLine as a ValueFunction, so a smoothing calculator can read those
 * values one timestamp at a time.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Supplies the values of {@link FullStochastics#dLine(Object)}.
 */
class SmoothedValueAdapter
   implements ValueFunction {

   final FullStochastics owner;

   SmoothedValueAdapter(FullStochastics owner) {
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public double value(Object timeStamp) {
      return owner.dLine(timeStamp);
   }
}
