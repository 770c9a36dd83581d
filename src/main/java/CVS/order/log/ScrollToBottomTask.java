/*
 * Queued after a single record is added; it refreshes the scroll pane UI, then sets the vertical
 * scroll bar to its maximum.
 */
package CVS.order.log;

import CVS.util.MonitorTask;

import java.util.Objects;

class ScrollToBottomTask extends MonitorTask {

    final LogTablePane owner;

    ScrollToBottomTask(LogTablePane owner) {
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
