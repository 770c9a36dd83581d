/*
 * Exposes a quote table panel as a DataProvider, passing each settings request and its update flag
 * straight to the panel's captureState.
 */
package CVS.quotes.monitor;

import java.util.Objects;

class ModelAdapter implements DataProvider {

    final QuoteTablePanel model;

    ModelAdapter(QuoteTablePanel model) {
        Objects.requireNonNull(model);
        this.model = model;
    }

    @Override
    public QuoteMonitorSettings getData(boolean update) {
        return model.captureState(update);
    }

}
