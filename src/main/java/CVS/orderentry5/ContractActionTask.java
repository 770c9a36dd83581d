/*
 * Task that, when run, sends the fixed command string "Contract" to its string action listener; a
 * null listener is rejected at construction.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.RunnableTask;

import java.util.Objects;

class ContractActionTask extends RunnableTask {

    final StringActionListener owner;

    ContractActionTask(StringActionListener owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.actionPerformed("Contract");
    }
}
