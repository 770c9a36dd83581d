/*
 * Runnable task that calls refresh on its SymbolInfoPanel; setSymbol queues one through
 * SwingUtils.invokeLater after each change.
 */
package CVS.contract;

import CVS.util.RunnableTask;

import java.util.Objects;

class InfoRefreshTask
        extends RunnableTask {
    final SymbolInfoPanel owner;

    InfoRefreshTask(SymbolInfoPanel owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.refresh();
    }
}
