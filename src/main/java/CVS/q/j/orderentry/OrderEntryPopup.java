/*
 * Handles a mouse event over a contract table. It finds the graphical item under the pointer and
 * gathers the matching data from the table's ContractDataProvider: the net position for a position
 * item, or pending or active working orders plus unplaced orders for an order item. It then shows
 * an order entry popup menu with that value. The menu is built lazily once, only when an account
 * is active and the API exists, and is attached to the table. Both ensurePopup and showPopup catch
 * and report every Throwable, so no error leaves either method.
 */
package CVS.q.j.orderentry;

import CVS.LifecycleObject;
import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry3.GraphicalItem;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.GraphicalPosition;
import CVS.options.chain.OrderEntryCellRenderer;
import CVS.orderentry3.OrderMenu;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;

import java.awt.event.MouseEvent;

public class OrderEntryPopup extends LifecycleObject
{
    private PopupTable table;
    private OrderEntryPopupMenu popup;
    /**
     * Created in ensurePopup and bound to the table's provider.
     */
    private OrderEntryCellRenderer popupListener;

    public OrderEntryPopup(PopupTable tableWidget) {
        super();
        table = tableWidget;
    }

    @Override
    public void release()
    {
        if (popup != null) {
            if (FeatureGate.hasActiveAccount())
                popupListener = null;
        }
        table = null;
    }

    private void ensurePopup()
    {
        // The menu is built only once, and every later call reuses it.
        if (popup != null)
            return;
        // Without an active account, popup stays null and showPopup returns without showing
        // anything.
        if (!FeatureGate.hasActiveAccount())
            return;
        try {
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            if (api != null) {
                ActionPermissionChecker checker = api.getOrdersManager();
                popup = new OrderEntryPopupMenu(checker);
                popup.addActionHandler(new OrderMenu());
                popup.setRemoveOnHide(false);
                popup.setKeepItems(true);
                // The menu model uses the quotes monitor mode.
                DefaultMenuModel model = new DefaultMenuModel("QuotesMonitor/TablePanell");
                model.setMode(MenuMode.QUOTES_MONITOR);
                popup.setModelAndRefresh(model);

                ContractDataProvider provider = table.getOrderModel();
                popupListener = new OrderEntryCellRenderer();
                popupListener.setModel(provider);
            }

            table.attachPopup(popup);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EQT - assure OE popup");
        }
    }

    public void showPopup(MouseEvent e)
    {
        try {
            ContractDataProvider provider = table.getOrderModel();
            if (provider == null)
                return;

            // The table row and column at the point choose the cell. The item inside the cell is
            // then located with the separate columnForX and rowForY values.
            int iOldRow = table.rowAt(e.getX(), e.getY());

            int column = table.columnAt(e.getX(), e.getY());
            Contract contract = table.contractAt(iOldRow);
            if (contract == null)
                return;
            GraphicalItemCollection gomp = null;
            GraphicalItem gorm = null;
            try {
                gomp = provider.getCell(iOldRow, column);
                if (gomp != null) {
                    int gColumn = table.columnForX(e.getX());
                    int row = table.rowForY(e.getY());
                    gorm = gomp.findItemAt(gColumn, row);
                }
            } catch (Throwable tr) {
                ErrorReporter.report(tr, getClass());
            }

            // A click on an empty part of the cell shows nothing.
            if (gorm == null)
                return;

            NetPosition netPosition = null;
            ObjectList workingOrders = null;

            if (gorm instanceof GraphicalPosition)
                netPosition = provider.getNetPosition(contract);
            if (gorm instanceof GraphicalOrder)
            {
                ObjectList working = provider.getWorkingOrders(contract);
                if (working != null) {
                    // Keeps orders that isPendingOrActive accepts from a list the provider already
                    // filtered with isWorking, so an order must pass both checks.
                    workingOrders = new ObjectList(working.size());
                    for (int i = 0; i < working.size(); i ++) {
                        CVSOrder wo = (CVSOrder) working.get(i);
                        if (OrderStatusHelper.isPendingOrActive(wo))
                            workingOrders.add(wo);
                    }
                    // The provider's lists are released once their orders have been copied out.
                    working.release();
                }
                ObjectList unplaced = provider.getUnplacedOrders(contract);
                if (unplaced != null) {
                    if (workingOrders == null)
                        workingOrders = new ObjectList(unplaced.size());
                    // Unplaced orders are added after the working ones. For example, 2 pending
                    // working orders and 1 unplaced order give a list of 3.
                    workingOrders.addAll(unplaced.getView());
                    unplaced.release();
                }
            }

            // The data is gathered before the menu is built, and ensurePopup can still leave popup
            // null.
            ensurePopup();
            if (popup == null)
                return;
            // Chooses the menu value in order: the net position, then a non-empty order list, then
            // the contract. The contract was checked for null above, so an order item with no
            // orders still opens the menu for the contract.
            if (netPosition != null )
                popup.setModelValue(netPosition);
            else if (workingOrders != null && workingOrders.size() > 0)
                popup.setModelValue(workingOrders.getView());
            else if (contract != null)
                popup.setModelValue(contract);
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
        catch (Throwable ee) {
            ErrorReporter.report(ee, getClass(), "EQT - show the OE popup");
        }
    }
}
