/*
 * Posted by LiveTradingStatusItem.fireConnectionUpdated to refresh the text of each book entry in
 * the popup menu on the event thread. It does not call updateStatus, so the status label is left
 * unchanged.
 */
package CVS.M.orderentry;

import CVS.util.RunnableTask;

import java.awt.Component;

/**
 * Refreshes the text of each contract item in the popup menu.
 */
class RefreshServerMenuItemsTask extends RunnableTask {

    final LiveTradingStatusItem owner;

    RefreshServerMenuItemsTask(LiveTradingStatusItem o) {
        super();
        this.owner = o;
    }

    @Override
    public void execute() {
        if (this.owner.popupMenu != null) {
            for (int i = 0; i < this.owner.popupMenu.getComponentCount(); i++) {
                Component c = this.owner.popupMenu.getComponent(i);
                // Only LoginMenuItem entries are refreshed, so the history and properties items
                // are skipped.
                if ((c != null) && (c instanceof LoginMenuItem)) {
                    LoginMenuItem cw = (LoginMenuItem)c;
                    cw.updateText();
                }
            }
        }
    }
}
