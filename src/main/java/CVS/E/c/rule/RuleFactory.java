/*
 * Builds rules and order specs from type identifiers: createAction turns an XML node into a limit
 * or iceberg order, and createRule maps an order type to a default-constructed rule. BracketExit
 * constructors call createRule again for each leg, so one call can create several rules.
 */
package CVS.E.c.rule;

import app.trade.order.IcebergOrder;
import app.trade.order.LimitOrder;
import app.trade.order.OrderSpec;
import CVS.contingency.OrderType;
import CVS.xml.XmlNode;

public class RuleFactory {
    /**
     * Compares node.getCode() with the lookup names kept on LimitEntry and IcebergEntry, then
     * fills a fresh order built with 0 from the node; any other code returns null, and a null node
     * throws NullPointerException.
     */
    public OrderSpec createAction(XmlNode node) {
        OrderSpec action = null;
        if (node.getCode().equals(LimitEntry.key)) {
            action = new LimitOrder(0);
            action.fromMessage(node);
        }
        if(node.getCode().equals(IcebergEntry.key)) {
            action = new IcebergOrder(0);
            action.fromMessage(node);
        }
        return  action;
    }
    /**
     * The checks are independent ifs, not else-if, so every comparison runs; unmatched types
     * return null, and a null type throws NullPointerException. Example: OCO_TIMED_BRACKET_EXIT
     * builds an OcoTimedBracketExit, whose constructor calls back here for PROFITABLE_EXIT,
     * STOP_LOSS_EXIT and TIMED_EXIT.
     */
    public Rule createRule(OrderType type) {
        BaseRule rule = null;
        if(type.equals(OrderType.LIMIT)) {
            rule = new LimitEntry();
        }
        if (type.equals(OrderType.ICEBERG)) {
            rule = new IcebergEntry();
        }
        if(type.equals(OrderType.SYNTHETIC_STOP_ENTRY)) {
            rule = new SyntheticStopEntry();
        }
        if(type.equals(OrderType.SYNTHETIC_MIT_ENTRY)) {
            rule = new SyntheticMitEntry();
        }
        if(type.equals(OrderType.TRAILING_LIMIT)) {
            rule = new TrailingLimitEntry();
        }
        if(type.equals(OrderType.TIMED_ENTRY)) {
            rule = new TimedEntry();
        }
        if(type.equals(OrderType.SCALE_IN)) {
            rule = new ScaleInEntry();
        }
        if(type.equals(OrderType.PROFITABLE_EXIT)) {
            rule = new ProfitableExit();
        }
        if(type.equals(OrderType.SPLIT_PROFITABLE_EXIT)) {
            rule = new SplitProfitableExit();
        }
        if(type.equals(OrderType.STOP_LOSS_EXIT)) {
            rule = new StopLossExit();
        }
        if(type.equals(OrderType.SYNTHETIC_MIT_EXIT)) {
            rule = new SyntheticMitExit();
        }
        if(type.equals(OrderType.SYNTHETIC_STOP_EXIT)) {
            rule = new SyntheticStopExit();
        }
        if(type.equals(OrderType.TRAILING_STOP_EXIT)) {
            rule = new TrailingStopExit();
        }
        if(type.equals(OrderType.TIMED_EXIT)) {
            rule = new TimedExit();
        }
        if(type.equals(OrderType.OCO_SPLIT_BRACKET_EXIT)) {
            rule = new OcoSplitBracketExit();
        }
        if(type.equals(OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT)) {
            rule = new OcoStopLossOrProfitableExit();
        }
        if(type.equals(OrderType.OCO_TIMED_BRACKET_EXIT)) {
            rule = new OcoTimedBracketExit();
        }
        if(type.equals(OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT)) {
            rule = new OcoTrailingStopOrProfitableExit();
        }
        return rule;
    }
}
