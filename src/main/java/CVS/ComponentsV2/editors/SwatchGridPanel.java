package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Color;
import java.awt.GridLayout;

/**
 * Grid of swatch cells, one row per row of colors. A press on a cell picks its color for the
 * owner.
 */
class SwatchGridPanel extends ComponentPanel {
	private SwatchPickListener pickListener;

	SwatchGridPanel(ColorSwatch owner, Color[][] swatches) {
		pickListener = new SwatchPickListener(owner);
		int rows = swatches.length;
		int columns = 0;
		for (Color[] row : swatches)
			columns = Math.max(columns, row.length);
		setLayout(new GridLayout(rows, columns, 1, 1));
		// Short rows are padded with empty cells, so every row keeps its place in the grid.
		for (Color[] row : swatches) {
			for (int i = 0; i < columns; i++) {
				SwatchCell cell = new SwatchCell(i < row.length ? row[i] : null);
				cell.addMouseListener(pickListener);
				add(cell);
			}
		}
	}

	@Override
	public void dispose() {
		if (canClose())
			return;
		for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).removeMouseListener(pickListener);
		pickListener.release();
		pickListener = null;
		removeAll();
		super.dispose();
	}
}
