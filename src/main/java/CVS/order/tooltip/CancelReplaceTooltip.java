/*
 * Builds a two-section tooltip: working orders to be cancelled, and the orders rebuilt from them
 * that would replace them. The constructor fills two item lists from the same order view. It then
 * lays them out under a "Cancel / Replace Orders:" heading and a "With:" heading, with each item
 * indented by a 20-pixel spacer. This tooltip owns both lists. onChanged refreshes every item and
 * then invalidates. release frees the items, then the lists, then the base tooltip.
 */
package CVS.order.tooltip;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.client.orderentry.entry.OrderBuilder;
import CVS.r.order.MultiLegOrder;

import java.util.Hashtable;

public class CancelReplaceTooltip extends RefreshableTooltip
{
    /**
     * Holds a label item for each order that passes both isNotUnplacedDeletedState and isWorking.
     */
    private ObjectList cancelItems;
    /**
     * Holds action items built with the one-argument-order constructor, so they use mode 0 and a
     * refresh only moves their price to the owner's primary value.
     */
    private ObjectList replaceItems;

    public CancelReplaceTooltip(Contract instrument, ObjectList orders, TooltipSettings settings)
    {
        this(instrument, orders.getView(), settings);
    }

    public CancelReplaceTooltip(Contract instrument, ObjectListView orders, TooltipSettings settings)
    {
        super(instrument, settings);

        // The map is built first so that the replace loop below can find, by order id, the order
        // rebuilt from each qualifying order.
        Hashtable orderMap = mapOrdersById(orders);

        cancelItems = new ObjectList(orders.size());
        for (int i = 0; i < orders.size(); i++)
        {
            CVSOrder order = (CVSOrder) orders.get(i);
            if (order == null)
                continue;

            if (OrderStatusHelper.isNotUnplacedDeletedState(order) && OrderStatusHelper.isWorking(order))
            {
                OrderLabelItem item = new OrderLabelItem(this, order);
                cancelItems.add(item);
            }
        }

        replaceItems = new ObjectList(orders.size());
        for (int i = 0; i < orders.size(); i++)
        {
            CVSOrder order = (CVSOrder) orders.get(i);
            if (order == null)
                continue;

            // An order without an id cannot be matched in the map, so it gets no replacement row.
            if (order.getThisOrderId() == null)
                continue;

            // Example: with order A working and order B failing isWorking, the cancel list holds
            // A, the map holds only A's rebuilt order, and the replace list holds that one item.
            MultiLegOrder order2 = (MultiLegOrder) orderMap.get(order.getThisOrderId());
            if (order2 != null)
            {
                OrderActionItem item = new OrderActionItem(this, order2);
                replaceItems.add(item);
            }
        }

        addItem(new TooltipText(this, "Cancel / Replace Orders:"));
        for (int i = 0; i < cancelItems.size(); i++)
        {
            OrderLabelItem item = (OrderLabelItem) cancelItems.get(i);

            TooltipRow row = new TooltipRow(this);
            row.addChild(new TooltipSpacer(this, 20, 0));
            row.addChild(item);
            addItem(row);
        }

        addItem(new TooltipText(this, "With:"));
        for (int i = 0; i < replaceItems.size(); i++)
        {
            OrderActionItem item = (OrderActionItem) replaceItems.get(i);

            TooltipRow row = new TooltipRow(this);
            row.addChild(new TooltipSpacer(this, 20, 0));
            row.addChild(item);
            addItem(row);
        }
    }

    @Override
    public void release()
    {
        // The guard makes a second release do nothing, so no item is released twice.
        if (isReleased2())
            return;

        for (int i = 0; i < cancelItems.size(); i++)
            ((OrderLabelItem) cancelItems.get(i)).release();
        cancelItems.release();

        for (int i = 0; i < replaceItems.size(); i++)
            ((OrderActionItem) replaceItems.get(i)).release();
        replaceItems.release();

        super.release();
    }

    @Override
    protected void onChanged()
    {
        for (int i = 0; i < cancelItems.size(); i++)
            ((OrderLabelItem) cancelItems.get(i)).refresh();
        for (int i = 0; i < replaceItems.size(); i++)
            ((OrderActionItem) replaceItems.get(i)).refresh();

        invalidate();
    }

    private Hashtable mapOrdersById(ObjectListView orders)
    {
        // Keys are order ids. An order gets an entry only if it passes the same two status tests
        // as the cancel list and OrderBuilder.createOrder returns a non-null order for it.
        Hashtable orderMap = new Hashtable(orders.size());
        for (int i = 0; i < orders.size(); i++)
        {
            CVSOrder order = (CVSOrder) orders.get(i);
            if (!OrderStatusHelper.isNotUnplacedDeletedState(order))
                continue;
            if (!OrderStatusHelper.isWorking(order))
                continue;

            MultiLegOrder highLowOrder = OrderBuilder.createOrder(order);
            if (highLowOrder != null)
                orderMap.put(order.getThisOrderId(), highLowOrder);
        }
        return orderMap;
    }
}
