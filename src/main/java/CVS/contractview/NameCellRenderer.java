package CVS.contractview;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Renderer for name cells that keeps the striped background and alignment from its parent, then
 * swaps in the theme's table-name font and colour.
 */
class NameCellRenderer extends StripedCellRenderer {
	@SuppressWarnings("hiding")
	public NameCellRenderer(LookSettings theme) {
		super(theme);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Must run first, because the parent sets the data font and colour that are replaced
		// below.
		Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		LookSettings theme = getTheme();

		renderer.setFont(theme.getFont(ThemeFont.TABLE_NAME));
		renderer.setForeground(theme.getColor(ThemeColor.TABLE_NAME));

		return renderer;
	}
}
