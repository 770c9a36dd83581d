/*
 * Empties a contract chooser panel of all its child components when run; the chooser's dispose
 * queues this task instead of clearing at once.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

class ClearContractTask extends RunnableTask {

    final ContractChooserPanel panel;

    ClearContractTask(ContractChooserPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void execute() {
        panel.removeAll();
    }

}
