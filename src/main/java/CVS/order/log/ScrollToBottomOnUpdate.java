/*
 * Queued after a bulk add of records; it refreshes the owner's scroll pane UI and then moves the
 * vertical scroll bar to its maximum, showing the newest rows.
 */
package CVS.order.log;

import CVS.util.MonitorTask;

import java.util.Objects;

class ScrollToBottomOnUpdate extends MonitorTask {

    final LogTablePane owner;

    ScrollToBottomOnUpdate(LogTablePane owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.scrollPane.updateUI();
        owner.scrollPane.getVerticalScrollBar().setValue(owner.scrollPane.getVerticalScrollBar().getMaximum());
    }
}
