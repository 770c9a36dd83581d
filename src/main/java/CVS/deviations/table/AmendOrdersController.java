package CVS.deviations.table;

import CVS.ComponentsV2.WindowScope;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.Pair2;
import CVS.r.order.MessageView;
import CVS.order.TradingMode;
import CVS.accounts.combo.PreviewMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEvent;
import CVS.order.action.CrossWarningsUtility;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry3.AmendFocus;
import CVS.orderentry3.OrderAmendDialog;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.TableColumn2;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.StringBuilderPool;
import CVS.action.Action2;

import java.awt.event.MouseEvent;

/**
 * Opens the amend dialog when a price or quantity cell of a workable or pending order is
 * double-clicked. It refers to its table only until release.
 */
class AmendOrdersController extends LifecycleObject {

    private OrderTable table;

    public AmendOrdersController(OrderTable table){
        this.table = table;
    }

    @Override
    public void release() {
        // Release may run more than once; it drops the table reference.
        if (isReleased2()) { return; }
        table = null;
        super.release();
    }

    /**
     * Determines whether the event is to be handled on this controller or not.
     * @param row the row where the event occurred.
     * @param column the column where the event took place.
     * @param event MouseEvent - the event that took place on the grouping table
     * @return true if the event was consumed
     */
    public boolean handleDoubleClick(int row, int column, MouseEvent event) {
        boolean consumed = false;
        try{
            // Only a left-button click with a count of exactly 2 is handled. A third click is
            // ignored.
            if (event.getButton() != MouseEvent.BUTTON1 || event.getClickCount() != 2) { return consumed; }
            // determine whether this is to be enabled or not
            OrderColumn field = getFieldAt(table, column);
            if (field == null) { return consumed; }
            if (!(field.equals(OrderColumn.PRICE) || field.equals(OrderColumn.QUANTITY))) { return consumed; }

            // get the order from this row
            TreeNode2 node = table.getTableModel().getRow(row);
            if (node == null || !(node instanceof OrderItem)) { return consumed; }
            OrderItem oItem = (OrderItem) node;
            CVSOrder order = oItem.getOrder();
            if (order == null) { return consumed; }

            if (OrderStatusHelper.isWorkableOrPending(order)) {
                AmendFocus defaultFocus = field.equals(OrderColumn.PRICE) ? AmendFocus.ON_PRICE : AmendFocus.ON_QUANTITY;
                OrderAmendDialog dialog = new OrderAmendDialog(order, defaultFocus);
                dialog.showRelative(WindowScope.FRAME, table, true);
                if (dialog.isApproved()) {
                    OrderEntryAPI o = OrderEntryAPI.getInstance();
                    AccountDescription oDescription = order.getAccountRef();
                    // Without an account reference there is no view, and the trading mode comes
                    // from the global controller.
                    MessageView view = (oDescription != null)? oDescription.getDescriptor() : null;

                    // unplaced blank orders are amended through a custom action on their contingency
                    StringBuilder buffer = StringBuilderPool.borrow();
                    buffer.append("OPM -> double click on field = ").append(field.getLabel()).append(", order ").append(order);
                    boolean approved = true;
                    boolean useOrder = true;
                    // Unplaced blank orders skip the cross warnings. They are amended through a
                    // CUSTOM preview action carrying one (order, ticket) pair, and the log text
                    // names their contingency tag.
                    if (OrderStatusHelper.isUnplacedBlank(order)) {
                        useOrder = false;
                        buffer.append(", from Contingency#").append(order.getTag(OrderLinkType.CONTINGENCY));
                    } else {
                        // only live trading is subject to the cross warnings
                        TradingMode mode = (view != null)? view.getOrder() : null;
                        if (mode == null) { mode = OrderEntryController.getInstance().getTradingMode(); }
                        // Only LIVE trading checks cross warnings. Declining them submits nothing.
                        if (mode == TradingMode.LIVE) {
                            approved = CrossWarningsUtility.checkCrossWarnings(oDescription, dialog.newTicket(), order, null);
                        }
                    }

                    // The buffer returns to the pool here, so it must not be used after this line.
                    String activityLogText = buffer.toString();
                    StringBuilderPool.recycle(buffer);
                    OrderEvent event2 = new OrderEvent(view, activityLogText, "user action", "Orders & Positions Monitor");
                    // payload for notification
                    event2.setPayload(dialog);

                    if (approved) {
                        Action2 amendAction = null;
                        if (useOrder) {
                            amendAction = OrderActionFactory.createAction(oDescription, dialog.getOrderId(), dialog.newTicket(), event2, null);
                        } else {
                            ObjectList queue = new ObjectList(1);
                            queue.add(new Pair2(order, dialog.newTicket()));

                            amendAction = OrderActionFactory.createAction(PreviewMode.CUSTOM, queue.getView(), event2);
                        }
                        o.getSession().submit(amendAction, null);
                    }
                }

                // release the dialog
                dialog.destroy();
                // The click counts as consumed whenever the dialog was shown, whether approved,
                // declined or cancelled, so no other controller acts on it.
                return consumed = true;
            } else {
                // Orders that are neither workable nor pending are logged and the click is not
                // consumed.
                EventReporter.report( "Amend not allowed for order: " + order, AmendOrdersController.class);
            }
        }catch (Throwable t){
            ErrorReporter.report(t, getClass(), "OPM - consume event in the amend orders controller");
        }
        return consumed;
    }

    /**
     * Returns the field displayed in a given column of the grouping table, or
     * null if there is no such column or if the column is the grouping column.
     */
    private OrderColumn getFieldAt(OrderTable table, int column) {
        // Converts the view index to a model index. Yields null for the grouping column or an
        // out-of-range column. A failure is reported and treated as no field.
        OrderColumn field = null;
        try {
            TableColumn2 oColumn = table.getTableModel().getColumn(table.convertColumnIndexToModel(column));
            if (oColumn != null) { field = oColumn.getColumn(); }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - amend orders controller - determine the field for the specified column");
        }
        return field;
    }

}
