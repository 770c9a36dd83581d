package CVS.uds.ui;

import CVS.contract.Contract;

import java.util.Objects;

/**
 * Passes the leg editor's events to the builder pane.
 */
class LegsListener implements UdsPaneHandler {

	final UdsBuilderPane pane;

	LegsListener(UdsBuilderPane pane) {
		this.pane = Objects.requireNonNull(pane);
	}

	@Override
	public void onChanged() {
		pane.refreshSelection();
	}

	/**
	 * The remove button of leg idx.
	 */
	@Override
	public void onLegClicked(int idx) {
		pane.updateRowHeight(idx);
	}

	@Override
	public void onLegChanged(int idx, Contract instr) {
		pane.setEntryState(idx, instr);
	}

	@Override
	public void onAdd() {
		pane.refreshRfq();
	}

	@Override
	public void onRecall() {
		pane.refreshAll();
	}

	@Override
	public void addInstrument(Contract instr) {
		pane.forwardEvent(instr);
	}
}
