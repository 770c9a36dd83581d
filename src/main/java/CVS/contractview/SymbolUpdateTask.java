/*
 * Task scheduled by OverviewTableModel2.setStrategy. It carries the request key and the contract
 * being replaced, and execute calls the model's subscribe, where a key that is no longer current
 * is dropped.
 */
package CVS.contractview;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

class SymbolUpdateTask
extends RunnableTask {
    private String symbol;
    private Contract strategy;
    final OverviewTableModel2 model;

    public SymbolUpdateTask(OverviewTableModel2 overviewTableModel2, String string, Contract newInstrument) {
        Objects.requireNonNull(overviewTableModel2);
        this.model = overviewTableModel2;
        this.symbol = string;
        this.strategy = newInstrument;
    }

    @Override
    public void execute() {
        this.model.subscribe(this.symbol, this.strategy);
    }
}
