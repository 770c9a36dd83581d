/*
 * Reloads the current contract by unloading it, relaying out the view and setting the same
 * contract again. Nothing happens when no contract is loaded.
 */
package CVS.ladder.view2;

import CVS.contract.Contract;

class ReloadLadderTask extends CVS.util.RunnableTask {

    final PriceLadderPane view;

    ReloadLadderTask(PriceLadderPane view) {
        this.view = view;
    }

    @Override
    protected void execute() {
        // The contract is captured before the unload so that the same object can be set again
        // afterwards.
        Contract contract = this.view.getContract();
        if (contract == null) {
            return;
        }
        this.view.unloadContract();
        this.view.relayout();
        this.view.setContract(contract);
    }

}
