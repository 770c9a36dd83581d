package CVS.pricing.columns;

/*
        The price the pricing model is based on: settle price or current price.
 */
public enum PriceMode {
    /**
     * Display text comes from ColumnLabels.priceModeLabel. Unlisted values show "-".
     */
    WITH_SETTLEMENT,
    WITH_CURRENT_PRICE
}
