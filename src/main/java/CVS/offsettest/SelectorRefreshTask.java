package CVS.offsettest;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * The Class SelectorRefreshTask.
 */
class SelectorRefreshTask extends RunnableTask {

	/** The selector. */
	final OffsetSelector selector;

	/**
	 * Instantiates a new selector refresh task.
	 *
	 * @param selector the selector
	 */
	SelectorRefreshTask(OffsetSelector selector) {
		super();
		// A null selector fails here rather than later on the event thread.
		Objects.requireNonNull(selector);
		this.selector = selector;
	}

	/* (non-Javadoc)
	 * @see CVS.util.RunnableTask#runTask()
	 */
	@Override
	protected void execute() {

		// This calls refresh again. Once on the event thread, it fires the listeners instead of
		// posting another task.
		selector.refresh();
	}
}
