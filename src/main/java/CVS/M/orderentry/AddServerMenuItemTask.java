package CVS.M.orderentry;

import CVS.r.order.AccountSettings;
import CVS.util.RunnableTask;

/**
 * Adds a menu item for a new book before the last popup menu entry and refreshes the status.
 */
class AddServerMenuItemTask extends RunnableTask {

    final AccountSettings server;

    final LiveTradingStatusItem owner;

    AddServerMenuItemTask(LiveTradingStatusItem o, AccountSettings bond) {
        super();
        this.server = bond;
        this.owner = o;
    }

    @Override
    public void execute() {
        if (this.owner.popupMenu != null) {
            LoginMenuItem cw = new LoginMenuItem(this.owner.owner9, server);
            cw.addActionListener(this.owner.menuListener);
            // Inserted before the last entry, the preferences item. A menu of two contracts,
            // history and preferences has 4 entries, so the new item lands at index 3.
            this.owner.popupMenu.add(cw, this.owner.popupMenu.getComponentCount() - 1);
        }
        // The status is refreshed even when there is no popup menu.
        this.owner.updateStatus();
    }
}
