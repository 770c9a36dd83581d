/*
 * A runnable that ContractCardGroup.rebuildCards posts when it is called off the event thread;
 * executing it calls rebuildCards again.
 */
package CVS.trade.dialog;

import CVS.util.RunnableTask;

import java.util.Objects;

class RebuildTask extends RunnableTask {
    final ContractCardGroup owner;

    RebuildTask(ContractCardGroup contractCardGroup) {
        Objects.requireNonNull(contractCardGroup);
        owner = contractCardGroup;
    }

    @Override
    protected void execute() {
        owner.rebuildCards();
    }
}
