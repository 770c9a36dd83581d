package CVS.ui.rules;

import CVS.chart.NamedItem;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.r.order.MultiLegOrder;

/*********************************************************************************************************************
 *
 * RuleUtils - common functionality shared by other classes
 *
 ********************************************************************************************************************/
class RuleUtils {
    /*****************************************************************************************************************
     * Determine whether two resolutions have the same range and type.
     *
     * @param narrower first resolution, may be null
     * @param wider second resolution, may be null
     * @return true if both are the same object or have equal range and type
     ****************************************************************************************************************/
    public static boolean isSameResolution(NamedItem narrower, NamedItem wider) {
        // True when both are the same reference, which includes both being null.
        if (narrower == wider)
            return true;
        if (narrower == null || wider == null)
            return false;
        if (narrower.getRange() != wider.getRange())
            return false;
        // Type is compared with equals, so narrower's type must not be null; a null type on wider
        // only gives false.
        return narrower.getType().equals(wider.getType());
    }

    /*****************************************************************************************************************
     * Create a single-leg market order with a quantity of one.
     *
     * @param security security upon which the order will be initialized
     * @param instrument instrument of the order leg
     * @return market order for the selected security
     ****************************************************************************************************************/
    public static MultiLegOrder createOrder(Contract security, Side instrument) {
        // Always exactly one leg with a quantity of one at market; callers change the order
        // afterwards if they need anything else.
        MultiLegOrder order = new MultiLegOrder();
        order.setLegCount(1);
        order.setCurrentLegInstrument(instrument);
        order.setCurrentLegQuantity(1);
        order.setCurrentLegSecurity(security);
        order.setOrderType(OrderType.MKT);
        return order;
    }

    /*****************************************************************************************************************
     * Return an opaque key which can be used to compare whether two different periods are identical
     *
     * @param period bar window for which we want a key
     * @return opaque value which is equivalent for periods which are equivalent
     ****************************************************************************************************************/
    public static String resolutionKey(NamedItem period) {
        if (period == null)
            return null;
        // Equal range and type give equal keys; range 5 and type "intraday" give "5_intraday".
        return period.getRange() + "_" + period.getType();
    }

    /*****************************************************************************************************************
     * Create a copy of a trailing stop rule.
     *
     * @param original original rule which we'll make a copy of
     * @return a copy of the original with its own resolution objects
     ****************************************************************************************************************/
    public static TrailingStopCondition copyRule(TrailingStopCondition original) {
        // Resolutions are copied into new BarResolution objects, so the copy can be edited without
        // changing the original's list.
        TrailingStopCondition copy = new TrailingStopCondition();
        for (int i = 0; i < original.resolutionCount(); i++) {
            NamedItem resolution = original.getResolution(i);
            copy.addResolution(new BarResolution(resolution.getRange(), resolution.getType()));
        }
        // The trigger is copied by reference, not mapped to one of the new resolutions; matching
        // elsewhere is by range and type, so it still finds its resolution.
        copy.setTriggerResolution(original.getTriggerResolution());
        copy.setTicks(original.getTicks());
        copy.setEnabled(original.isEnabled());
        return copy;
    }
}
