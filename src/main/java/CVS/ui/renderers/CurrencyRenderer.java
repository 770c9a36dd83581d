/*
 * Renders ValueCurrency cells as centred text and leaves zero amounts and any other value type
 * blank. Colours come from the theme set by setTheme. A selected row uses the table's selection
 * foreground and the shared header blue background instead.
 */
package CVS.ui.renderers;

import CVS.q.G.lookSettings.LookSettings;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import qst.trading.params.ValueCurrency;

public class CurrencyRenderer extends DefaultTableCellRenderer implements CellRenderer {
	
	private Color fg; 
	private Color bg;
	
	public CurrencyRenderer() {
		super();

		setHorizontalAlignment(CENTER);
		bg = LookSettings.rowBackground;
		fg = Color.BLACK;
	}

	@Override
	public JComponent getRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
		// Without a table there is no font to read, so the component is returned as last
		// configured.
		if (table == null)
			return this;
		
		
		if(value instanceof ValueCurrency) {
			ValueCurrency currency = (ValueCurrency)value;

			Color foreground = this.fg;
			if (isSelected) {
				foreground = table.getSelectionForeground();
			}
			setForeground(foreground);

			// An exact 0.0 shows as an empty cell rather than as a zero amount.
			if(currency.value() == 0.0)
				setValue("");
			else
				setValue(currency.toString());
		} else {
			setValue("");
		}
		
		
		final Color background;
		if (isSelected) {
			background = LookSettings.headerBlue;
		} else {
			background = this.bg;
		}
		
		setBackground(background);
		setFont(table.getFont());
		return this;
	}

	@Override
	public void setTheme(LookSettings l) {
		fg = l.getColor("row foreground");
		bg = l.getColor("row background");
	}

	/**
	 * Overridden because DefaultTableCellRenderer's own method would otherwise win over the
	 * CellRenderer default.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		return getRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
