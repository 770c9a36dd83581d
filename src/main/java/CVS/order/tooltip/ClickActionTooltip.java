/*
 * Shows the order a click would place, either a single order or a pair for left and right click,
 * as action items that follow the owner's prices. One constructor takes prebuilt orders. The other
 * builds limit orders for the instrument from the default account and a default quantity. Both
 * finish with the same layout. With two items, each click gets a heading and an indented row. With
 * one item, it sits under a "Place Order:" heading. onChanged refreshes whichever items exist, and
 * release frees them before the base tooltip.
 */
package CVS.order.tooltip;

import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.r.order.OrderRequest;
import CVS.client.orderentry.entry.OrderBuilder;
import CVS.orderentry3.OrderTypeUtil;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.r.order.MultiLegOrder;

public class ClickActionTooltip extends RefreshableTooltip
{
    /**
     * Stays null when no order is available. release and onChanged check for that.
     */
    private OrderActionItem leftClick;
    /**
     * Null whenever only one order is shown, and that null is what selects the single-item layout
     * below.
     */
    private OrderActionItem rightClick;

    public ClickActionTooltip(Contract instrument, TooltipSettings settings, MultiLegOrder leftOrder,
                              MultiLegOrder rightOrder)
    {
        super(instrument, settings);

        // With both orders, each item uses mode 2 with a fixed side: buy when the order's current
        // leg is Side.BUY. With only one order, the item uses mode 1, so its side follows the
        // owner's active flag.
        if (leftOrder != null && rightOrder != null)
        {
            leftClick = new OrderActionItem(this, leftOrder,
                    leftOrder.getCurrentLegInstrument() == Side.BUY);
            rightClick = new OrderActionItem(this, rightOrder,
                    rightOrder.getCurrentLegInstrument() == Side.BUY);
        }
        else if (leftOrder != null)
        {
            leftClick = new OrderActionItem(this, leftOrder, (byte) 1,
                    leftOrder.getCurrentLegInstrument() == Side.BUY);
            rightClick = null;
        }
        else if (rightOrder != null)
        {
            leftClick = new OrderActionItem(this, rightOrder, (byte) 1,
                    rightOrder.getCurrentLegInstrument() == Side.BUY);
            rightClick = null;
        }
        else
        {
            // With no orders, the tooltip is left without any items.
            return;
        }

        if (rightClick != null)
        {
            addItem(new TooltipText(this, Messages.getMessage("General", "Left Click:")));

            TooltipRow leftRow = new TooltipRow(this);
            leftRow.addChild(new TooltipSpacer(this, 20, 0));
            leftRow.addChild(leftClick);
            addItem(leftRow);

            addItem(new TooltipText(this, Messages.getMessage("General", "Right Click:")));

            TooltipRow rightRow = new TooltipRow(this);
            rightRow.addChild(new TooltipSpacer(this, 20, 0));
            rightRow.addChild(rightClick);
            addItem(rightRow);
        }
        else
        {
            addItem(new TooltipText(this, Messages.getMessage("OrderEntry", "Place Order") + ":"));
            addItem(leftClick);
        }
    }

    public ClickActionTooltip(Contract instrument, TooltipSettings settings, boolean singleLeftClick)
    {
        super(instrument, settings);

        // The quantity is the order quantity for a buy at market on this instrument times its
        // quantity factor; for example, 2 times a factor of 100 gives 200.
        int qty = OrderTypeUtil.getOrderQuantity(instrument, Side.BUY, StopTrigger.AT_MARKET) *
                OrderEntryUtilities.getQuantityFactor(instrument);
        AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(
                new OrderRequest(instrument));

        // Both prices start as NaN, and apply later sets them from the owner's values. If no order
        // can be built, the tooltip stays empty.
        MultiLegOrder leftOrder = OrderBuilder.createLimitOrder(account, true, qty,
                instrument, Double.NaN, Double.NaN);
        if (leftOrder == null)
            return;

        MultiLegOrder rightOrder = null;

        // When the flag is true, a second order is built with false for the side flag and both
        // clicks are shown. When it is false, only one item is shown.
        if (singleLeftClick)
            rightOrder = OrderBuilder.createLimitOrder(account, false, qty, instrument, Double.NaN,
                    Double.NaN);

        if (singleLeftClick)
        {
            // The sides are fixed: true for left click, false for right click.
            leftClick = new OrderActionItem(this, leftOrder, true);
            rightClick = new OrderActionItem(this, rightOrder, false);
        }
        else
        {
            // Mode 1 takes the side from the owner's active flag, so apply never reads the false
            // passed here.
            leftClick = new OrderActionItem(this, leftOrder, (byte) 1, false);
            rightClick = null;
        }

        if (singleLeftClick)
        {
            addItem(new TooltipText(this, Messages.getMessage("General", "Left Click:")));
            TooltipRow leftRow = new TooltipRow(this);
            leftRow.addChild(new TooltipSpacer(this, 20, 0));
            leftRow.addChild(leftClick);
            addItem(leftRow);

            addItem(new TooltipText(this, Messages.getMessage("General", "Right Click:")));
            TooltipRow rightRow = new TooltipRow(this);
            rightRow.addChild(new TooltipSpacer(this, 20, 0));
            rightRow.addChild(rightClick);
            addItem(rightRow);
        }
        else
        {
            addItem(new TooltipText(this, Messages.getMessage("OrderEntry", "Place Order") + ":"));
            addItem(leftClick);
        }
    }

    @Override
    public void release()
    {
        // The guard stops a repeated release from releasing the items again.
        if (isReleased2())
            return;

        if (leftClick != null)
            leftClick.release();
        if (rightClick != null)
            rightClick.release();

        super.release();
    }

    @Override
    protected void onChanged()
    {
        if (leftClick != null)
            leftClick.refresh();
        if (rightClick != null)
            rightClick.refresh();

        invalidate();
    }
}
