package CVS.ui.options;

/** price type used to calculate the greeks: the current option
   price, or the settlement price. */
public enum PriceType {
    /**
     * GreeksSettings writes these to XML as "current" and "settlement".
     */
    CURRENT, SETTLEMENT
}
