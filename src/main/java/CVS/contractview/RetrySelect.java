/*
 * Runs a delayed retry of a symbol selection: the timer thread hands the task to the Swing event
 * thread and waits, then the owner selects the symbol unless the task has finished.
 */
package CVS.contractview;

import CVS.util.SwingUtils;

import java.util.Objects;

class RetrySelect extends CVS.util.ScheduledTask {

	final OverviewSelection owner;

	private final String symbol;

	/**
	 * Constructor.
	 */
	public RetrySelect(OverviewSelection ovs, String symbol) {
		super();
		
		this.owner=Objects.requireNonNull(ovs);

		this.symbol = symbol;
	}

	public String getSymbol() {
		return this.symbol;
	}

	/**
	 * Hands the delayed retry select action over to the EDT.
	 */
	@Override
	public void execute() {
		SwingUtils.invokeAndWait(
			new Runnable() {

				@Override
				public void run() {
					runSelect();
				}
			}
		);
	}
	final void runSelect() {
		if (isFinished())
			return;

		owner.select(symbol);
	}
}
