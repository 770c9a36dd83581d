/*
 * Turns clicks on the cancel icon in the order-number column into cancel requests for that row's
 * order. consumeEvent receives a view row and column, resolves the column's field and the row's
 * tree item, and checks that the order is still pending or partially filled. It then hit-tests the
 * click against the bounds CancelIcon recorded while painting and, on a hit, submits a cancel
 * action through the order-entry session. Each step reports and swallows its own errors, so a
 * failure yields false or null rather than an exception.
 */
package CVS.deviations.table;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.action.Action2;
import CVS.r.order.MessageView;
import CVS.accounts.combo.PreviewMode;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.order.action.OrderActionFactory;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.TableColumn2;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

class CancelOrdersController extends LifecycleObject
{

    public CancelOrdersController(final OrderTable table)
    {
        this.table = table;
        // The icon keeps its own reference to the table so it can record painted rows.
        cancelIcon = new CancelIcon(this, table);
    }

    @Override
    public void release()
    {
        if(isReleased2())
            return;
        // The icon is released before the table reference is dropped, so it stops recording
        // against this table.
        cancelIcon.release();
        table = null;
        super.release();
    }

    /**
     * True only for the ORDER_NR column on an OrderItem row whose order is pending or partially
     * filled; group rows, other columns and rows without an order give false.
     */
    public boolean canShowCancel(final TreeNode2 item, final OrderColumn field)
    {
        boolean can_show = false;
        try
        {
            if(field != OrderColumn.ORDER_NR)
                return false;
            if(item != null && (item instanceof OrderItem))
            {
                CVSOrder cvsorder = extractOrder(item);
                if(cvsorder != null)
                    can_show = OrderStatusHelper.isPending(cvsorder) || OrderStatusHelper.isPartiallyFilled(cvsorder);
            }
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "OPM - check if the cancel icon can be displayed on this field and row");
        }
        return can_show;
    }

    /**
     * One icon instance serves every cell, which is why it tracks bounds per row.
     */
    public Icon getIcon()
    {
        return cancelIcon;
    }

    public boolean consumeEvent(int row, int col, MouseEvent event)
    {
        boolean eat_event = false;
        try
        {
            OrderTable table = this.table;
            if(table != null)
            {
                OrderColumn field = fieldAt(table, col);
                TreeNode2 item = itemAt(table, row);
                if(canShowCancel(item, field))
                {
                    // The cell rectangle is in table coordinates and the icon bounds are offsets
                    // within the cell, so the two are added; e.g. a cell at x=100 with icon x=4
                    // and width 16 accepts clicks from x=104 to x=120, edges included.
                    Rectangle bounds = table.getCellRect(row, col, true);
                    Rectangle icon_bounds = cancelIcon.getIconBounds(row, col);
                    // Falls back to the inherited bounds when this row has not been painted yet.
                    if(icon_bounds == null)
                        icon_bounds = cancelIcon.getIconBounds();
                    int start_x = bounds.x + icon_bounds.x;
                    int stop_x = bounds.x + icon_bounds.x + icon_bounds.width;
                    int start_y = bounds.y + icon_bounds.y;
                    int stop_y = bounds.y + icon_bounds.y + icon_bounds.height;
                    int x = event.getX();
                    int y = event.getY();
                    if(x >= start_x && x <= stop_x && y >= start_y && y <= stop_y)
                    {
                        CVSOrder cvsorder = extractOrder(item);
                        if(cvsorder != null)
                        {
                            cancelOrder(cvsorder);
                            // The event is marked consumed only after a cancel is submitted, so
                            // clicks off the icon still reach normal table handling.
                            eat_event = true;
                        }
                    }
                }
            }
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "OPM - consume event in the cancel orders controller");
        }
        return eat_event;
    }

    private OrderColumn fieldAt(OrderTable table, int col)
    {
        OrderColumn field = null;
        try
        {
            // The view column index is converted to a model index so reordered columns still map
            // to the right field.
            TableColumn2 column = table.getTableModel().getColumn(table.convertColumnIndexToModel(col));
            if(column != null)
                field = column.getColumn();
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "OPM - cancel orders controller - determine the field for the specified column");
        }
        return field;
    }

    private TreeNode2 itemAt(OrderTable table, int row)
    {
        TreeNode2 item = null;
        try
        {
            // The row index goes to the grouping model, so it addresses the grouped tree view
            // rather than a flat order list.
            item = table.getTableModel().getGroupingModel().getItemAt(row);
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "OPM - cancel orders controller - determine the item for the specified row");
        }
        return item;
    }

    private CVSOrder extractOrder(TreeNode2 item)
    {
        CVSOrder cvsorder = null;
        try
        {
            if(item instanceof OrderItem)
            {
                OrderItem order_item = (OrderItem)item;
                cvsorder = order_item.getRawOrder();
            }
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "OPM - cancel orders controller - extract order");
        }
        return cvsorder;
    }

    private void cancelOrder(final CVSOrder order)
    {
        try
        {
            // The order goes into a one-element list because the action factory takes a list view;
            // the trigger text records that list's size.
            ObjectList orders = new ObjectList(1);
            orders.add(order);
            OrderEntryAPI order_entry = OrderEntryAPI.getInstance();
            MessageView account = OrderEntryController.getInstance().getCurrentAccount();
            OrderEvent trigger = new OrderEvent(account, "OPM -> Cancel Button -> size = " + orders.size(), "user action", "Orders & Positions Monitor");
            Action2 action = OrderActionFactory.createAction(orders.getView(), PreviewMode.CUSTOM, trigger);
            // The action is executed in the current order-entry session together with the trigger
            // describing the click.
            order_entry.getSession().execute(action, null);
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "OPM - cancel orders controller - cancel order");
        }
    }

    /**
     * Nulled on release; consumeEvent reads a local copy and does nothing when it is null.
     */
    private OrderTable table;
    private CancelIcon cancelIcon;
}
