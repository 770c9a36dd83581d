package CVS.orderentry2;

import CVS.order.ActionType;
import CVS.order.OrderSource;
import CVS.orderentry.OrderEvent;
import CVS.util.StringBuilderPool;

/**
 * Encapsulates information about a manual or automated
 * action on an order.
 */
public class OrderActionInfo
{
    private OrderSource orderSource;
    private ActionType actionType;

    /**
     * Creates an instance of this class
     * based on an event which initiated an action.
     *
     * @param event an event which initiated an action; can be null
     */
    public OrderActionInfo(OrderEvent event)
    {
        // With a null event both fields stay null.
        if (event != null)
        {
            orderSource = event.getOrderSource();
            actionType = ActionType.fromEventSource(event);

        }
    }

    /**
     * Creates an instance of this class
     * based on given params.
     *
     * @param orderSource  the source of the action
     * @param actionType whether it is auto or manual action on an order
     */
    public OrderActionInfo(OrderSource orderSource, ActionType actionType)
    {
        this.orderSource = orderSource;
        this.actionType = actionType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append("OrderActionInfo[");
        sb.append("orderSource=");
        sb.append(orderSource);
        sb.append(", ManualOrAutoActionType=");
        sb.append(actionType);
        sb.append("]");

        // The text is copied out before recycling, because the pooled builder may be reused once
        // it is returned.
        String rv = sb.toString();
        StringBuilderPool.recycle(sb);

        return rv;
    }

    public OrderSource getOrderSource()
    {
        return orderSource;
    }

    public ActionType getActionType()
    {
        return actionType;
    }
}
