package CVS.orderentry5;

import CVS.contract.Strategy;

/**
 * Notified with the leg panel when a new option strategy is selected for it.
 */
public interface LegOptionListener {

    /**
     * Called when a new option strategy has been selected.
     *
     * @param leg      the visual object.
     * @param strategy the strategy.
     */
    public void onLegOption(OrderLegPanel leg, Strategy strategy);
}
