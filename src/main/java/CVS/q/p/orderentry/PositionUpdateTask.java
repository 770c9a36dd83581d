/*
 * A task that sets the given contract on the model's OrderEntryDataSource when run;
 * selectInstrument submits it. The model is checked for null; the contract is not.
 */
package CVS.q.p.orderentry;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

class PositionUpdateTask extends RunnableTask {

    PositionUpdateTask(OrderEntryDataModel model,  Contract instrument) {
        this.instrument = instrument;
        Objects.requireNonNull(model);
        this.model = model;
    }

    @Override
    protected  void execute() {
        model.positionSelector.setContract(instrument);
    }
    final Contract instrument;
    final OrderEntryDataModel model;
}
