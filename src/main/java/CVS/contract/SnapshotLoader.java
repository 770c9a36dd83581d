package CVS.contract;

import java.util.Objects;

/**
 * Runs on the event thread once a quote panel is created: asks for the snapshot of the panel's
 * contract, which a DataRow then fetches off the event thread.
 */
class SnapshotLoader implements Runnable {
    final QuotePanel panel;

    SnapshotLoader(QuotePanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void run() {
        panel.requestSnapshot(panel.symbol);
    }
}
