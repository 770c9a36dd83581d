package CVS.ladder.view2;

import CVS.ladder.view.Refreshable;

/**
 * Repaints the table.
 */
class RepaintTask implements Refreshable {

	final PriceLadderTable table;
	
	RepaintTask(PriceLadderTable ladderTable) {
		super();
		this.table =java.util.Objects.requireNonNull(ladderTable);
	}

	@Override
	public void refresh() {
		
		byte leftMode = table.headerRenderer.getLeftMode();
		byte rightMode = table.headerRenderer.getRightMode();
		
		// The orders renderer takes the header's current modes before the table is laid out and
		// repainted.
		table.ordersRenderer.setModes(leftMode, rightMode);

		table.invalidate();
		table.revalidate();
		table.repaint();
		
	}
}
