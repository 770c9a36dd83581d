package CVS.ladder.view2;

import CVS.order.StopTrigger;

/**
 * Maps each StopTrigger ordinal to a switch case label from 1 to 5. Unmapped slots stay 0.
 */
class OrderTypeOrdinals
{
    // Switch indices for the StopTrigger values
    static final int[] marketRelationOrdinals = new int[StopTrigger.values().length];

    /**
     * Each entry sits in its own try, so a constant missing at run time leaves its slot at 0 and
     * the rest still load.
     */
    static
    {
        try { marketRelationOrdinals[StopTrigger.BELOW_MARKET.ordinal()] = 1; } catch(NoSuchFieldError e) {}
        try { marketRelationOrdinals[StopTrigger.ABOVE_MARKET.ordinal()] = 2; } catch(NoSuchFieldError e) {}
        try { marketRelationOrdinals[StopTrigger.AT_MARKET.ordinal()] = 3; } catch(NoSuchFieldError e) {}
        try { marketRelationOrdinals[StopTrigger.ABOVE_MARKET_BID_SIDE.ordinal()] = 4; } catch(NoSuchFieldError e) {}
        try { marketRelationOrdinals[StopTrigger.BELOW_MARKET_ASK_SIDE.ordinal()] = 5; } catch(NoSuchFieldError e) {}
    }
}
