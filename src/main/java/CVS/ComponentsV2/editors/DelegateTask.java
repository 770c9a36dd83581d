package CVS.ComponentsV2.editors;

import CVS.util.RunnableTask;

import java.util.Objects;

class DelegateTask extends RunnableTask {
	final LegQuote owner;

	/**
	 * A null LegQuote is rejected here rather than when the task runs.
	 */
	DelegateTask(LegQuote legQuote) {
		Objects.requireNonNull(legQuote);
		this.owner = legQuote;
	}

	@Override
	public void execute() {
		owner.refresh();
	}
}
