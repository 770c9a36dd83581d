/*
 * Calls PageCanvas.repaint from the task runner when a repaint was requested off the event thread.
 */
package CVS.contract.lookup;

import CVS.util.RunnableTask;

class RepaintTask extends RunnableTask {

	final PageCanvas canvas;

	RepaintTask( PageCanvas canvas0 ) {
		super();
		canvas = canvas0;
	}

	@Override
	protected void execute() {
		canvas.repaint();
	}

}
