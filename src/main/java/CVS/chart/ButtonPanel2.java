/*
 * A chart field whose button opens an overlay spread dialog for the current contract and applies
 * the chosen contract. It installs an InstrumentRights filter and turns tracking off at
 * construction.
 */
package CVS.chart;

import CVS.CVSApplication;
import CVS.cache.InstrumentRights;
import CVS.contract.Contract;
import CVS.contract.ContractField;

class ButtonPanel2 extends ContractField {
	private boolean locked;


	public ButtonPanel2(String caption) {
		super(caption);
		this.setFilter(new InstrumentRights());
		this.setTrackingEnabled(false);
	}

	@Override
	/**
	 * Instead of the default behavior, displays a configure dialog.
	 */
	protected void handleAction(String actionId) {
		// Only the "button" action on an unlocked panel opens the dialog; every other action goes
		// to the superclass.
		if (actionId.equals("button") && !this.locked) {
			// bring up configure dialog	
			Contract chartContract = this.getContract();
			OverlaySpreadChartDialog overlayDialog = new OverlaySpreadChartDialog(chartContract);
			overlayDialog.showDialog(CVSApplication.getInstance().getActiveWindow2(), true);
			// The contract is replaced and listeners fire only if the dialog was accepted and
			// returned a contract.
			if (overlayDialog.isAccepted()) {
				Contract newContract = overlayDialog.getResultContract();
				if (newContract != null) {
					this.setContract(newContract);
					this.fireActionListeners();
				}
			}
			// Runs whether or not a result was applied.
			overlayDialog.disposeDialog();
		} else {
			// do default behavior
			super.handleAction(actionId);
		}
	}

}
