package CVS.opm.tradesummary;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task used to load the data on the trades summary component.
 */
class PaneReloadTask extends RunnableTask {

	final SummaryPane pane;
	
	/**
	 * Constructor.
	 * 
	 * @param pane The pane whose data need to be refreshed.
	 */
	PaneReloadTask(SummaryPane pane) {
		super();
		// A null pane is rejected when the task is created, not when it runs.
		this.pane = Objects.requireNonNull(pane);
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	protected void execute() {
		this.pane.reloadFills();
	}

}
