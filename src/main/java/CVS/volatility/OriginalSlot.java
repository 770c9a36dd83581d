/*
 * Binds the slot operations to a point's originalVol field; settlement and forward access come
 * from VolatilitySlot and are shared with the corrected slot.
 */
package CVS.volatility;

import java.util.Objects;

 /**
   * Slot container for the original volatility.
   */

class OriginalSlot extends VolatilitySlot {
    OriginalSlot(SettlementSkewCorrector outer_) {
        super(outer_);

        Objects.requireNonNull(outer_);
    }

    @Override
    public double getValue(SkewPoint point) {
        return point.originalVol;
    }

    @Override
    public void setValue(SkewPoint point, double v) {
        point.originalVol = v;
    }
}
