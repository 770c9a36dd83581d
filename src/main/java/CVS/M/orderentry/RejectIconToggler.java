package CVS.M.orderentry;

import CVS.IconLoader;
import CVS.order.EventType;
import CVS.M.pages.MessageLabel;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.awt.Component;

/**
 * Toggles the icon of the order rejection items shown in the right panel.
 */
class RejectIconToggler extends ScheduledTask {

    /**
     * Shared phase, so every rejected item shows the same icon on each run.
     */
    private boolean iconAlternate;

    final OrderEntryStatusItem owner;

    RejectIconToggler(OrderEntryStatusItem o) {
        super();
        this.owner = o;
    }

    @Override
    public void execute() {
        // Icons are swapped on the event thread: directly when already there, otherwise through a
        // posted task.
        if (SwingUtils.isOnEventThread())
            toggleRejectIcons();
        else
            SwingUtils.invokeLater(new RejectIconToggleTask(this));
    }

    /**
     * Does the actual work involved in toggling the icon states.
     */
    final void toggleRejectIcons() {

        /**
         * Decides which icon to show on the status bar.
         */
        this.iconAlternate = !this.iconAlternate;

        /**
         * Switch out the message icon of rejected orders.
         */
        if (this.owner.activeView != null) {

            // The count is read on every pass, so the loop follows the right panel as it stands.
            for (int i = 0; i < this.owner.activeView.getRightPanel().getComponentCount(); i++) {

                Component c = this.owner.activeView.getRightPanel().getComponent(i);
                // Only message labels whose file list model is ORDER_REJECTED are swapped; other
                // items keep their icons.
                if ((c != null)
                    && ((c instanceof MessageLabel) && ((MessageLabel)c).getFileList().getType()
                            == EventType.ORDER_REJECTED)) {

                    ((MessageLabel)c).setIcon(this.iconAlternate
                            ? IconLoader.loadIcon("Message Warning")
                            : IconLoader.loadIcon("Message"));
                }
            }
        }
    }
}
