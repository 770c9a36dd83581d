package CVS.quotes.ui;

import CVS.contract.Contract;
import CVS.ComponentsV2.dnd.DragGestureHandler;

import java.awt.event.MouseEvent;

/**
 * Support for drag and drop of contracts.
 */
class GridPressListener extends DragGestureHandler {
	/*
	 * Convenience reference to our parent panel.
	 */
	final QuoteGridPanel grid;

	/**
	 * GridPressListener constructor comment.
	 * @param panel the grid the drags start from
	 */
	GridPressListener(QuoteGridPanel panel) {
		super();
		grid = panel;
	}

	/**
	 * A drag starts only on a left press over a contract.
	 */
	@Override
	protected boolean canStartDrag(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1)
			return false;
		// The cell is found from the press position.
		final int col = e.getX() / grid.textMetrics.getWidth();
		final int row = e.getY() / grid.textMetrics.getHeight();
		final Contract con = grid.contractAt(col, row);
		// Overwritten on every left press, with null when there is no contract, so it always
		// describes the latest press.
		grid.dragContract = con;
		// A drag only starts over a contract, which keeps dragContract non-null while a transfer
		// is built.
		return con != null;
	}
}
