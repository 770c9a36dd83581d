package CVS.orderentry5;

import CVS.contract.Contract;

/**
 * Notified with the leg panel and its contract when a leg price changes.
 */
public interface LegPriceListener {

    /**
     * Called when the price related to a leg is changed.
     *
     * @param leg      the object.
     * @param contract the contract.
     */
    public void onLegPrice(OrderLegPanel leg, Contract contract);
}
