package CVS.q.s.b.matrix;

import CVS.util.ErrorReporter;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * A class which listens to changes to the matrix dimensions and
 * automatically rebuilds the matrix based on the new matrix size.
 */
class CardResizeAdapter extends ComponentAdapter {

	/**
	 * The layout which is adapting the matrix.
	 */
	final AdaptiveMatrixLayout owner;

	/**
	 * Creates a new matrix resize adapter for the given layout.
	 * @param layout the layout
	 */
	CardResizeAdapter(AdaptiveMatrixLayout layout) {
		// The owning layout is updated on every resize of the viewport.
		this.owner = layout;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		try {
			// Failures are reported here so they do not escape into the event dispatch thread.
			this.owner.updateLayout();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "AdaptiveMatrixLayout.CardMatrixComponentAdapter.componentResized() - ");
		}
	}
}
