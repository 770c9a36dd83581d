package CVS.forwardcurve;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task opening the curve editor of the forward curve pane.
 */
class EditCurvesTask extends RunnableTask {
	final ForwardCurvePane2 pane;

	/**
	 * Creates a new task.
	 * 
	 * @param pane
	 *            Pane whose curves are edited.
	 */
	EditCurvesTask(ForwardCurvePane2 pane) {

		// The pane may not be null.
		this.pane = Objects.requireNonNull(pane);
	}

	/*
	 * (non-Javadoc)
	 * @see CVS.util.RunnableTask#execute()
	 */
	@Override
	public void execute() {

		// The curve dialog opens when the scheduled task runs, not when editCurves is called.
		pane.requestRelayout();
	}
}
