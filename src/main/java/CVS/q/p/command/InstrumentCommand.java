/*
 * A task that, when run, asks the given book table model to unbind one contract; the handler is
 * checked for null at construction, the contract is not.
 */
package CVS.q.p.command;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

class InstrumentCommand extends RunnableTask {

    public InstrumentCommand(BookTableModel handler, Contract instrument) {
        Objects.requireNonNull(handler);
        this.handler = handler;
        this.instrument = instrument;
    }

    @Override
    public void execute() {
        handler.unbindContract(instrument);
    }

    final BookTableModel handler;
    private final Contract instrument;
}
