package CVS.volatility;

import java.util.Objects;

 /**
   * Slot abstract class used
   * to reference slot containers being
   * used for settlement skew correction.
   */

abstract class VolatilitySlot {
    VolatilitySlot(SettlementSkewCorrector outer_) {
        super();

        Objects.requireNonNull(outer_);
    }

    /**
    * Volatility value.
  */
    public abstract double getValue(SkewPoint point);

    /**
    * Set volatility value.
    */
    public abstract void setValue(SkewPoint point, double v);

    /**
    * Returns the settlement volatility of the point's quote.
    */
    public double getSettlement(SkewPoint point) {
        // Settlements live on the quote and are shared by both slots, so setSettlement changes the
        // caller's point.
        return point.quote.getVolatility();
    }

    public void setSettlement(SkewPoint point, double v) {
        point.quote.setVolatility(v);
    }

    /**
     * Returns the price of the point's quote, used as the x coordinate of the curve.
     */

    public double getForward(SkewPoint point) {
        // Used as the x coordinate of the curve.
        return point.quote.getQuote().getPrice();
    }
}
