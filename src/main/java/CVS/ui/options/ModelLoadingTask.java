/*
 * Worker thread, named after the contract, that passes the contract to the futures model's
 * setUnderlying so the loading runs off the calling thread.
 */
package CVS.ui.options;

import CVS.contract.Contract;
import CVS.util.WorkerThread;

import java.util.Objects;

class ModelLoadingTask extends WorkerThread {
    private Contract contract;

    final FuturesTableModel model;

    public ModelLoadingTask(FuturesTableModel futuresModel, Contract contract) {
        super("AO - underlying loading: " + contract);
        Objects.requireNonNull(futuresModel);
        this.model=futuresModel;
        this.contract = contract;
    }

    @Override
    public void doWork() {
        model.setUnderlying(contract);
    }

}
