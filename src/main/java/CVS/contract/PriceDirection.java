package CVS.contract;

/**
 Supporting enumeration for {@link PriceAdjuster}.
*/
public enum PriceDirection
{
    /**
     * Used as the direction argument of PriceAdjuster.adjust.
     */
    TOWARD_A_LOWER_PRICE, TOWARD_A_HIGHER_PRICE, AT_PRICE
}
