/*
 * Records one conditional order hit: the chart, the order text, the condition rule, the account,
 * the hit time and the resulting order number. The order number is read on demand from an
 * OrderTextHolder and cached once it is found; callers treat a null number as a canceled order.
 */
package CVS.conditionalorders;

import CVS.chartmonitor.RuleNode;
import CVS.r.order.MessageView;

public class HitDescriptor {

    private String chartDescription;
    private String orderDefinition;
    private RuleNode condition;
    private MessageView account;
    private long hitTimestamp;
    private String orderNumber;
    /**
     * Source the order number is read from while none is cached; it is attached after construction
     * through setOrder.
     */
    private OrderTextHolder order;
    private String conditionalOrderId;

    public HitDescriptor(String chartDescription, String orderDefinition, RuleNode condition,
                         MessageView account, long hitTimestamp, String id) {
        this.chartDescription = chartDescription;
        this.orderDefinition = orderDefinition;
        this.condition = condition;
        this.account = account;
        this.hitTimestamp = hitTimestamp;
        conditionalOrderId = id;
    }

    public String getChartDescription() {
        return chartDescription;
    }

    public String getOrderDefinition() {
        return orderDefinition;
    }

    public void setOrderDefinition(String orderDefinition) {
        this.orderDefinition = orderDefinition;
    }

    public RuleNode getCondition() {
        return condition;
    }

    public MessageView getAccount() {
        return account;
    }

    public long getHitTimestamp() {
        return hitTimestamp;
    }

    public void setHitTimestamp(long hitTimestamp) {
        this.hitTimestamp = hitTimestamp;
    }

    /**
     * If after trying to get the order number we could not find any, then
     * the order was likely canceled
     * @see OrderTextHolder#getText()
     * @return orderNumber
     */
    public String getOrderNumber() {
        // A cached number is returned without asking the holder again, so a holder attached later
        // through setOrder is not consulted. A null text from the holder is not cached, so the
        // holder is asked again on the next call, and null comes back when no holder is set.
        if (orderNumber != null) return orderNumber;

        if (order != null) {
            orderNumber = order.getText();
            return orderNumber;
        }

        return null;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setOrder(OrderTextHolder order) {
        this.order = order;
    }

    public String getConditionalOrderId() {
        return conditionalOrderId;
    }
}
