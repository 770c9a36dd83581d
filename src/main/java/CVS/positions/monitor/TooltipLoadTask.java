package CVS.positions.monitor;

import CVS.contract.Contract;
import CVS.util.LargeOperation;

import java.util.Objects;

/**
 * Loads the bid/ask tooltip of one cell: the popup is created or retargeted on the event thread,
 * the contract (and its quotes) is switched off it, and the popup is positioned when done. The
 * controller's scheduled flag is set for the length of the load, so only one runs at a time.
 */
class TooltipLoadTask extends LargeOperation {
	private final BidAskTooltipController controller;
	private final int row;
	private final int column;
	private final Contract contract;

	/**
	 * isMultiLeg tells that the contract is the compound contract of a multi-leg order's legs.
	 */
	TooltipLoadTask(BidAskTooltipController controller, boolean useThisThread, int row, int column, boolean isMultiLeg, Contract contract) {
		super(useThisThread);
		Objects.requireNonNull(controller);
		this.controller = controller;
		this.row = row;
		this.column = column;
		this.contract = contract;
	}

	@Override
	public void prepare() {
		synchronized (controller.scheduleLock) {
			controller.scheduled = true;
		}
		controller.updateTooltip(row, column);
	}

	@Override
	public void doWork() {
		try {
			if (controller.tooltip != null && contract != null) {
				controller.refreshTooltip(contract);
			}
		} finally {
			synchronized (controller.scheduleLock) {
				controller.scheduled = false;
			}
		}
	}

	@Override
	public void complete() {
		controller.positionTooltip(row, column);
	}
}
