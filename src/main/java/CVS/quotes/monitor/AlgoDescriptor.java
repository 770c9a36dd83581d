package CVS.quotes.monitor;

import java.util.Objects;

/**
 * Hands the monitor settings read by the settings store to the quote table panel, the reading
 * counterpart of ModelAdapter.
 */
class AlgoDescriptor implements DataListener {
    final QuoteTablePanel model;

    AlgoDescriptor(QuoteTablePanel model) {
        this.model = Objects.requireNonNull(model);
    }

    @Override
    public void onData(QuoteMonitorSettings data) {
        model.loadTableData(data);
    }
}
