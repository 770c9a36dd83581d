package CVS.quotes.ui;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.workspace.AbstractContentPane;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Routes the pointer's hover, exit and click events on a quote grid to the grid: hovering shows
 * the quote tooltip, leaving hides it and a click acts on the cell.
 */
class GridMouseHandler extends MouseListenerAdapter {

	final QuoteGridPanel grid;

	GridMouseHandler(final QuoteGridPanel grid, final AbstractContentPane host) {
		super();
		Objects.requireNonNull(grid);
		Objects.requireNonNull(host);
		this.grid = grid;
	}

	@Override
	public void handleMoved(final MouseEvent e) {
		grid.showTooltip(e);
	}

	@Override
	public void handleExited(final MouseEvent e) {
		grid.hideTooltip(e);
	}

	@Override
	public void handleClicked(final MouseEvent e) {
		grid.handleClick(e);
	}
}
