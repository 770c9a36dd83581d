/*
 * Wraps a later call to TradesScrollPane.scrollToNewTrades as a RunnableTask. The constructor
 * captures a non-null target pane and two flags, and execute passes those same flags, in the same
 * order, to the pane.
 */
package CVS.timesales;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Time and Sales
 * Runnable Deferred Call
 */
class DeferredCall extends RunnableTask {

	final boolean first;
	final boolean second;
	final TradesScrollPane target;

	DeferredCall(final TradesScrollPane target, final boolean first,
			final boolean second) {
		super();
		this.first = first;
		this.second = second;
		this.target = Objects.requireNonNull(target);
	}

	@Override
	public void execute() {
		target.scrollToNewTrades(first, second);
	}
}
