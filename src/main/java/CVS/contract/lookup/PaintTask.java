/*
 * Worker thread that runs PageCanvas.renderPage with the Graphics captured from the paint call
 * that started it.
 */
package CVS.contract.lookup;

import CVS.util.WorkerThread;

import java.awt.Graphics;

class PaintTask extends WorkerThread {

	final PageCanvas view;

	private Graphics g;

	public PaintTask( PageCanvas view0, Graphics g0 ) {
		super();
		view = view0;

		g = g0;
	}

	@Override
	protected void doWork() {
		view.renderPage( g );
	}

}
