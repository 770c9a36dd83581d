package CVS.orderentry2;

import CVS.quotes.DataSetFields;
import CVS.quotes.DataSetListener;
import CVS.quotes.ObservableDataSet;

import java.util.Objects;

/**
 * Forwards the updates of the data set behind an AccountStatusProvider to the provider's
 * listeners.
 */
class DataSetForwarder implements DataSetListener {
    final AccountStatusProvider owner;

    DataSetForwarder(AccountStatusProvider owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onDataSetUpdated(ObservableDataSet source, DataSetFields fields) {
        owner.notifyListeners(fields);
    }
}
