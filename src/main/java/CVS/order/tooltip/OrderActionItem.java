/*
 * Renders one order ticket as tooltip text and keeps it in step with the RefreshableTooltip that
 * owns it. Each refresh rewrites the held order's side and prices, or only its price, from the
 * owner's current values. It then sets the text from the formatted ticket. Both constructors call
 * refresh straight away, so the text is filled before the item is laid out.
 */
package CVS.order.tooltip;

import CVS.orderentry.OrderEntrySettings;
import CVS.order.text.OrderTextFormatter;
import CVS.client.orderentry.entry.OrderBuilder;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.OrderRequest;
import CVS.r.order.MultiLegOrder;

public class OrderActionItem extends TooltipText
{
    /**
     * Supplies the instrument, active flag and primary and secondary values that apply reads on
     * each refresh.
     */
    final RefreshableTooltip owner;
    private MultiLegOrder order;
    private boolean buy;
    /**
     * Mode 0 only adjusts the price. Modes 1 and 2 also set the side.
     */
    private byte mode;

    public OrderActionItem(RefreshableTooltip owner, MultiLegOrder order)
    {
        super(owner, "");
        this.owner = owner;

        this.order = order;
        mode = 0;

        refresh();
    }

    public OrderActionItem(RefreshableTooltip owner, MultiLegOrder order, boolean buy)
    {
        this(owner, order, (byte) 2, buy);
    }

    public OrderActionItem(RefreshableTooltip owner, MultiLegOrder order, byte mode, boolean buy)
    {
        super(owner, "");
        this.owner = owner;

        this.order = order;
        this.buy = buy;
        this.mode = mode;

        refresh();
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;

        // With the order dropped, any later refresh or apply returns without changing anything.
        order = null;

        super.release();
    }

    public void refresh()
    {
        apply(buy);
    }

    /**
     * Changes the held order in place and resolves the default account for the owner's instrument
     * on every call. refresh passes the stored side, so only a direct caller can supply a
     * different one.
     */
    public void apply(boolean buy)
    {
        if (order == null)
            return;

        AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(
                new OrderRequest(owner.instrument));
        // Mode 1 takes the side from the owner, mode 2 from the argument; otherwise only the price is set.
        switch (mode)
        {
            case 1:
                OrderBuilder.applySide(account, order, owner.isActive(),
                        owner.getPrimaryValue(), owner.getSecondaryValue());
                break;
            case 2:
                OrderBuilder.applySide(account, order, buy, owner.getPrimaryValue(), owner.getSecondaryValue());
                break;
            default:
                OrderBuilder.adjustPrice(order, owner.getPrimaryValue());
        }

        setText(OrderTextFormatter.describeTicketBySetting(order));
    }
}
