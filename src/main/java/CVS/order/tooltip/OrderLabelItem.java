/*
 * Shows one order's auto-prefixed status description as tooltip text, set on construction and
 * again on each refresh until release clears the order.
 */
package CVS.order.tooltip;

import app.order.text.OrderStatusHelper;
import CVS.dom.connection.CVSOrder;

public class OrderLabelItem extends TooltipText
{
    private CVSOrder order;

    public OrderLabelItem(RefreshableTooltip owner, CVSOrder order)
    {
        super(owner, "");

        this.order = order;
        refresh();
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;

        // Once the order is cleared, refresh returns early and leaves the last text in place.
        order = null;

        super.release();
    }

    public void refresh()
    {
        if (order == null)
            return;

        setText(OrderStatusHelper.describeOrderAutoPrefixed(order, false));
    }
}
