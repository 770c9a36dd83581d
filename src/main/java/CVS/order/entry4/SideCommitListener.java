package CVS.order.entry4;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

/**
 * Enter on the side combo commits the selected side to the price offset; Escape leaves it.
 */
class SideCommitListener implements StartStopListener {
    final OrderEntryPanel panel;

    SideCommitListener(OrderEntryPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void onStart() {
        panel.updateDirection();
    }

    @Override
    public void onStop() {}
}
