package CVS.contract;

import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Fetches the snapshot of a quote panel's contract on its own thread, then fills and lays out the
 * panel on the event thread.
 */
class DataRow extends Thread {
    final QuotePanel panel;
    private final Contract contract;

    DataRow(QuotePanel panel, String name, Contract contract) {
        super(name);
        this.panel = Objects.requireNonNull(panel);
        this.contract = contract;
    }

    @Override
    public void run() {
        try {
            // Off the event thread the panel fetches the snapshot itself and keeps the quote.
            panel.requestSnapshot(contract);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "request snapshot");
        }
        SwingUtils.invokeLater(panel::showSnapshot);
    }
}
