/*
 * Shows the order context menu for the orders of one bar side. The constructor snapshots the
 * underlying orders, and each show call builds a fresh popup menu over that snapshot with an
 * OrderMenu action handler.
 */
package CVS.chart.order;

import CVS.q.c.r.b.cache.OrderView2;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry3.OrderMenu;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Component;

class PositionPopup {

    private ObjectList positions;

    public PositionPopup(ObjectListView list) {
        // The source list's lock is held while copying, so its size and contents match during the
        // loop.
        synchronized (list.getList()) {
            this.positions = new ObjectList(list.size());
            for (OrderView2 order : (Iterable<OrderView2>)list) {
                positions.add(order.getOrder());
            }
        }
    }

    public void show(Component parent, int x, int y) {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        // With no OrderEntryAPI instance the menu gets a null permission checker.
        ActionPermissionChecker checker = api != null ? api.getOrdersManager() : null;
        OrderEntryPopupMenu popup = new OrderEntryPopupMenu(checker);
        popup.setKeepItems(true);
        DefaultMenuModel model = new DefaultMenuModel("Charts/GraphicalPosition");
        model.setMode(MenuMode.CHARTS);
        model.setValue(positions.getView());
        popup.addActionHandler(new OrderMenu());
        popup.setModelAndRefresh(model);
        popup.show(parent, x, y);
    }

}
