/*
 * Cell renderer for the slice grid: selected cells keep the default look, other cells are painted
 * white, and cells with no slice behind them (cellIndex below zero) get the table's grey
 * empty-cell color.
 */
package CVS.accountsummary.ui;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class PieCellRenderer extends DefaultTableCellRenderer {

	final PieSelectionTable owner;
	
	PieCellRenderer( final PieSelectionTable owner ) {
		super();
		Objects.requireNonNull( owner );
		this.owner = owner;
	}
	
	@Override
	public Component getTableCellRendererComponent( JTable table, Object val, boolean selected, boolean focused, int i, int j) {
		final Component c=super.getTableCellRendererComponent( table, val, selected, focused, i, j );
		if (selected) return c;
		// Draw standard background.			
		c.setBackground( Color.white );
		// Draw empty space.
		if ( owner.cellIndex( i, j ) < 0 )
			c.setBackground( PieSelectionTable.emptyCellColor );
		return c;
	}

}
