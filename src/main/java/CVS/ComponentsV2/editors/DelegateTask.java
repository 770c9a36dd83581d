package CVS.ComponentsV2.editors;

import CVS.util.RunnableTask;

import java.util.Objects;

class DelegateTask extends RunnableTask {
	final ColorSwatch owner;

	/**
	 * A null swatch is rejected here rather than when the task runs.
	 */
	DelegateTask(ColorSwatch legQuote) {
		Objects.requireNonNull(legQuote);
		this.owner = legQuote;
	}

	@Override
	public void execute() {
		owner.refresh();
	}
}
