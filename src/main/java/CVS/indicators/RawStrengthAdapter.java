/*
 * Exposes FullStochastics.kLine as a ValueFunction, so a smoothing calculator can read those
 * values one timestamp at a time.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Supplies the values of {@link FullStochastics#kLine(Object)}.
 */
class RawStrengthAdapter
   implements ValueFunction {

   final FullStochastics owner;

   RawStrengthAdapter(FullStochastics owner) {
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public double value(Object timeStamp) {
      return owner.kLine(timeStamp);
   }
}
