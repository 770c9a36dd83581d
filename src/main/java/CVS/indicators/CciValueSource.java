package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * CCI value provider of the "Commodity Channel Index" indicator.
 */
public class CciValueSource implements ValueFunction {
      final CommodityChannelIndex owner;
   public CciValueSource(CommodityChannelIndex _owner) {
     this.owner = Objects.requireNonNull(_owner);
   }

   /**
    * Delegates to the owner so the index is read through the "VS2" cache.
    */
   @Override
   public double value(Object model) {
      return owner.computeCci(model);
   }
}
