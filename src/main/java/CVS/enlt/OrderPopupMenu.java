/*
 * Builds and shows a two-entry popup, claim and decline, for one order of the table, and carries
 * out the chosen entry. showPopup records the order, and performAction later uses it to have the
 * monitor create a claim or decline action and enqueue it. The menu actions are created once and
 * reused for every popup.
 */
package CVS.enlt;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu offering the claim and decline actions for an order of the order entry table.
 */
class OrderPopupMenu extends LifecycleObject {

  private OrderEntryTable table;
  private EnltOrderMonitor monitor;
  private ObjectList items;
  private EnltOrder order;

  public OrderPopupMenu(OrderEntryTable table, EnltOrderMonitor monitor) {
    super();
    this.table = table;
    this.monitor = monitor;
    items = new ObjectList(2);
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    items.release();
    this.monitor = null;
    this.table = null;
    this.order = null;
    super.release();
  }

  public void showPopup(EnltOrder order, int x, int y) {
    // The order is kept in a field because performAction runs later from the menu item and has no
    // other way to know which order the popup was for.
    this.order = order;
    try {
      Font font =
        FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      JPopupMenu menu = new JPopupMenu();
      ObjectListView actions = getActions();
      for (int i = 0; i < actions.size(); i++) {
        OrderMenuAction action = (OrderMenuAction)actions.get(i);
        JMenuItem item = new JMenuItem(action);
        item.setFont(font);
        menu.add(item);
      }
      menu.show(table, x, y);
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "ENLTOM - show the popup for the order:" + order);
    }
  }

  private ObjectListView getActions() {
    // Double-checked creation: the second size test under the lock keeps two threads from adding
    // the pair of actions twice.
    if (items.size() == 0) {
      synchronized (this) {
        if (items.size() == 0) {
          OrderMenuAction action = new OrderMenuAction(this, Messages.getMessage("OrderEntry",
    "id_claim_order"), "id_claim_order");
          items.add(action);
          action = new OrderMenuAction(this, Messages.getMessage("OrderEntry",
    "id_decline_order"), "id_decline_order");
          items.add(action);
        }
      }
    }
    return items.getView();
  }

  final void performAction(String command) {
    // Claim is enqueued at once. Decline first asks for a reason and enqueues only when the dialog
    // reports a decline.
    if (command == "id_claim_order") {
      OrderAction2 action = monitor.newClaimAction(order);
      monitor.enqueue(action);
    } else if (command == "id_decline_order") {
      String reason = null;
      DeclineReasonDialog dlg = new DeclineReasonDialog(order);
      dlg.show(table, true);
      if (dlg.isDeclined()) {
        reason = dlg.getReason();
        OrderAction2 action = monitor.newDeclineAction(order, reason);
        monitor.enqueue(action);
      }
    }
  }
}
