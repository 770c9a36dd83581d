/*
 * Renders ValuePrice cells centred and coloured by sign: dark green above zero, red below zero,
 * and the theme or selection foreground at zero or NaN. Zero shows as blank, and so does any value
 * that is not a price. Backgrounds follow the selection in the same way as in the other renderers.
 */
package CVS.ui.renderers;

import CVS.q.G.lookSettings.LookSettings;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import qst.trading.params.ValuePrice;

public class PriceRenderer extends DefaultTableCellRenderer implements CellRenderer {
	public static final Color POSITIVE_COLOR = Color.GREEN.darker().darker();
	public static final Color NEGATIVE_COLOR = Color.RED;
	
	private Color bg;
	private Color fg;

	public PriceRenderer() {
		super();

		setHorizontalAlignment(CENTER);
		bg = LookSettings.rowBackground;
		fg = Color.BLACK;
	}

	@Override
	public JComponent getRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (table == null)
			return this;

		if(value instanceof ValuePrice) {
			ValuePrice price = (ValuePrice)value;
			// Example: -2.5 gives sign -1 and red text, and 3 gives dark green. This holds even on
			// a selected row, because only the zero case looks at the selection.
			int sign = signum(price.value());
			final Color foreground;
			if(sign == 0)
				foreground = isSelected ? table.getSelectionForeground() : fg;
			else if(sign < 0)
				foreground = NEGATIVE_COLOR;
			else
				foreground = POSITIVE_COLOR;

			setForeground(foreground);

			// NaN is not equal to 0.0, so a NaN value is still written out through toString while
			// it gets the neutral colour.
			if(price.value() == 0.0)
				setValue("");
			else
				setValue(price.toString());
		} else {
			setValue("");
		}

		final Color background = isSelected ? LookSettings.headerBlue : this.bg;
		
		setBackground(background);
		setFont(table.getFont());

		return this;
	}

	// NaN counts as zero
	public static int signum(double value) {
		if (Double.isNaN(value))
			return 0;

		// Double.compare ranks -0.0 below 0.0, so -0.0 takes the negative colour, although its
		// text is blank because -0.0 == 0.0.
		return Double.compare(value, 0.0);
	}

	@Override
	public void setTheme(LookSettings l) {
		Color bg = l.getColor("row background");
		Color fg = l.getColor("row foreground");
		
		this.bg = bg;
		this.fg = fg;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return getRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
