package CVS.volatility;

import java.util.Objects;

 /**
   * Point under correction: the volatility quote together with
   * the working values of both slots. The values are NaN until set.
   */

class SkewPoint {
    /**
     * Settlement reads and writes by either slot go through this quote.
     */
    public VolatilityPoint quote;

    // value of the corrected slot
    public double correctedVol;
    // value of the original slot
    public double originalVol;

    SkewPoint(SettlementSkewCorrector outer_) {
        super();
        Objects.requireNonNull(outer_);
        correctedVol = Double.NaN;
        originalVol = Double.NaN;
    }
}
