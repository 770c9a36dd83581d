package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Price value provider of the "Commodity Channel Index" indicator.
 */
public class ClosePriceSource implements ValueFunction {
      final CommodityChannelIndex owner;
   public ClosePriceSource(CommodityChannelIndex _owner) {
      this.owner = Objects.requireNonNull(_owner);
   }

   /**
    * Delegates to the owner so the price is read through the "VS1" cache.
    */
   @Override
   public double value(Object model) {
      return owner.computeClosePrice(model);
   }
}
