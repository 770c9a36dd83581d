/*
 * Picks default trade types from instrument precision and compares the precisions of a multi-leg
 * order's legs.
 */
package CVS.order.entry3;

import CVS.contract.Contract;
import CVS.r.order.MultiLegOrder;
import CVS.order.TradeType;
import CVS.orderentry.OrderEntrySettings;

public class OrderTypes
{
    /**
     * Precision 0 maps to the session default from OrderEntrySettings and 2 maps to ELECTRONIC.
     * Any other value, or a missing contract or instrument, maps to PIT_TRADED, so precision 4
     * gives PIT_TRADED.
     */
    public static TradeType tradeTypeOf(Contract contract) {
        if (contract == null || contract.getInstrument() == null) return TradeType.PIT_TRADED;
        switch (contract.getInstrument().getPrecision()) {
            case 0:
                return OrderEntrySettings.getInstance().getDefaultSession();
            case 2:
                return TradeType.ELECTRONIC;
            default:
                return TradeType.PIT_TRADED;
        }
    }

    /**
     * Returns the session default from settings without looking at any contract.
     */
    public static TradeType defaultTradeType() {
         return OrderEntrySettings.getInstance().getDefaultSession();
    }

    public static boolean allSameDefaultType(MultiLegOrder order) {
        byte mt = Byte.MIN_VALUE;
        for (int i = 0; i < order.getLegCount(); i++) {
            if (order.getLegSecurity(i) != null) {
                byte mt2 = order.getLegSecurity(i).getInstrument().getPrecision();
                if (i == 0) {
                    mt = mt2;
                } else if (mt != mt2) return true;
            }
        }
        return mt == 0;
    }
}
