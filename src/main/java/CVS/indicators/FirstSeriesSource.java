package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Value provider for DS_1 of the "Color Bar Moving Average" indicator.
 */
class FirstSeriesSource implements ValueFunction {
      final ColorBarMovingAverage owner;
   FirstSeriesSource(ColorBarMovingAverage _owner) {
      this.owner = Objects.requireNonNull(_owner);
   }

   /**
    * Delegates to the owner so DS_1 values come from its "VS1" cache.
    */
   @Override
   public double value(Object model) {
      return owner.computeDs1Value(model);
   }
}
