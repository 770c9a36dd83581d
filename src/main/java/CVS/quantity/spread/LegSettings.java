/*
 * Holds one leg's order type and slippage in ticks, which default to market and zero; copyFrom
 * overwrites both with another leg's values.
 */
package CVS.quantity.spread;

import CVS.order.OrderType;

class LegSettings {
    public OrderType orderType = OrderType.MKT;
    public int slippageTicks = 0;

    LegSettings(SpreadLeggerSettings spreadLeggerSettings) {
    }

    public void copyFrom(LegSettings legSettings) {
        this.orderType = legSettings.orderType;
        this.slippageTicks = legSettings.slippageTicks;
    }
}
