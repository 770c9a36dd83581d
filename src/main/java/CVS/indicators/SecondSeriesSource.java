package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Value provider for DS_2 of the "Color Bar Moving Average" indicator.
 */
class SecondSeriesSource implements ValueFunction {
      final ColorBarMovingAverage owner;
   SecondSeriesSource(ColorBarMovingAverage _owner) {
      this.owner = Objects.requireNonNull(_owner);
   }

   /**
    * Delegates to the owner so DS_2 values come from its "VS2" cache.
    */
   @Override
   public double value(Object model) {
      return owner.computeDs2Value(model);
   }
}
