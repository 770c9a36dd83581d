/*
 * Lists orders the same way as OrderTooltip, but puts the fixed label "Cancel Orders" after each
 * order's account title.
 */
package CVS.order.tooltip;

import CVS.collections.ObjectListView;

public class CancelOrdersTooltip extends OrderTooltip
{
    public CancelOrdersTooltip(ObjectListView orders, TooltipSettings settings)
    {
        super(orders, settings);
    }

    @Override
    public String getActionLabel()
    {
        return "Cancel Orders";
    }
}
