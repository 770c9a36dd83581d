package CVS.forwardcurve;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task applying the font of the forward curve pane.
 */
class FontUpdateTask extends RunnableTask {
	final ForwardCurvePane2 pane;

	/**
	 * Creates a new task.
	 * 
	 * @param pane
	 *            Pane whose font is updated.
	 */
	FontUpdateTask(ForwardCurvePane2 pane) {

		// The pane may not be null.
		this.pane = Objects.requireNonNull(pane);
	}

	/*
	 * (non-Javadoc)
	 * @see CVS.util.RunnableTask#execute()
	 */
	@Override
	protected void execute() {

		// When run on the event thread, updateFont applies the font directly instead of
		// rescheduling.
		pane.updateFont();
	}
}
