/*
 * Fallback renderer that shows any value centred through DefaultTableCellRenderer.setValue. It
 * uses the theme colours, the table's font, and the selection foreground on header blue for
 * selected rows.
 */
package CVS.ui.renderers;

import CVS.q.G.lookSettings.LookSettings;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DefaultRenderer extends DefaultTableCellRenderer implements CellRenderer {

	private Color fg; 
	private Color bg;
	
	public DefaultRenderer() {
		super();

		setHorizontalAlignment(CENTER);
		bg = LookSettings.rowBackground;
		fg = Color.BLACK;
	}

	@Override
	public JComponent getRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// With no table, the component is returned as last configured.
		if (table == null)
			return this;
		
		final Color foreground, background;
		if (isSelected) {
			foreground = table.getSelectionForeground();
			background = LookSettings.headerBlue;
		} else {
			background = this.bg;
			foreground = this.fg;
		}

		setForeground(foreground);
		setBackground(background);
		setFont(table.getFont());
		setValue(value);

		return this;
	}
	
	@Override
	public void setTheme(LookSettings l) {
		// New theme colours take effect from the next paint; nothing is repainted here.
		Color bg = l.getColor("row background");
		Color fg = l.getColor("row foreground");
		
		this.bg = bg;
		this.fg = fg;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		return getRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
