/*
 * Handles Apply, from the button or Enter in the contract field. It records the previously applied
 * selection, starts a load through the panel, and registers an undo/redo pair with the undo
 * manager. Then it makes the new selection the applied one.
 */
package CVS.orderentry6;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.blotter.ContractLoadAction;
import CVS.workspace.UndoManager;

import java.util.Objects;

class ApplyListener implements StringActionListener {

    final OrderEntryPanel panel;
    
	ApplyListener(OrderEntryPanel panel) {
		Objects.requireNonNull(panel);
		
		this.panel = panel;
	}


	@Override
	public void actionPerformed(String manager) {
		
        // Captured before handleControl, so undo returns to the previously applied state.
        ContractLoadAction undoAction = new ContractLoadAction(panel.session.getFrameName(), panel.appliedSelection.toString());
        panel.updateEnabledState();
        panel.handleControl("Apply");
        panel.syncContractName();
        ContractLoadAction redoAction = new ContractLoadAction(panel.session.getFrameName(), panel.getDescriptor().toString());
        UndoManager.ensureInstance().addUndoable(undoAction, redoAction);
        // startLoading has already replaced pendingSelection, so this stores the selection just
        // applied.
        panel.appliedSelection = panel.pendingSelection;
    }
}
