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
		
		byte leftMode = table.state.getBidView();
		byte rightMode = table.state.getAskView();
		
		// The orders renderer takes the bid and ask views of the settings before the table is laid
		// out and repainted.
		table.ordersRenderer.setOffsets(leftMode, rightMode);

		table.invalidate();
		table.revalidate();
		table.repaint();
		
	}
}
