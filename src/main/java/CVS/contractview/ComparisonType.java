package CVS.contractview;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Switches the overview model to the quote of its new instrument on the "DS" context.
 */
class ComparisonType extends RunnableTask {
	final OverviewTableModel model;
	private final String seq;
	private final Contract oldInstrument;

	ComparisonType(OverviewTableModel model, String seq, Contract oldInstrument) {
		this.model = Objects.requireNonNull(model);
		this.seq = seq;
		this.oldInstrument = oldInstrument;
	}

	@Override
	protected void execute() {
		model.switchQuote(seq, oldInstrument);
	}
}
