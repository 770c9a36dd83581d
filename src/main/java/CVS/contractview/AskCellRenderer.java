/*
 * Renders table cells in the ask data color by reusing the striped base renderer's component and
 * replacing only its foreground with the theme's ask color.
 */
package CVS.contractview;

import CVS.text.CellGrid;

import java.awt.Component;

import javax.swing.JTable;

class AskCellRenderer extends StripedCellRenderer {

	public AskCellRenderer(LookSettings settings) {
		this(settings, null);
	}

	public AskCellRenderer(LookSettings settings, CellGrid selectionModel) {
		super(settings, selectionModel);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The base renderer configures the cell first, so setting the foreground afterwards
		// overrides any foreground it chose.
		Component cell = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		// set color
		cell.setForeground(getTheme().getColor(ThemeColor.DATA_ASK));
		return cell;
	}
}
