/*
 * Binds the slot operations to a point's correctedVol field, so code written against
 * VolatilitySlot reads and writes the corrected working values.
 */
package CVS.volatility;

import java.util.Objects;

 /**
   * Slot container for the corrected volatility.
   */

class CorrectedSlot extends VolatilitySlot {
    CorrectedSlot(SettlementSkewCorrector outer_) {
        super(outer_);

        Objects.requireNonNull(outer_);
    }

    @Override
    public double getValue(SkewPoint point) {
        return point.correctedVol;
    }

    @Override
    public void setValue(SkewPoint point, double v) {
        point.correctedVol = v;
    }
}
