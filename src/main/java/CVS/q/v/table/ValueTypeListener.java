package CVS.q.v.table;

import CVS.G.greeks.PricingModel;

/**
 * Callback that receives the pricing model picked in a selector.
 */
public interface ValueTypeListener {
    void onTypeSelected(PricingModel type);
}
