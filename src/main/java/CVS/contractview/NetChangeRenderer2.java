/*
 * Colors the net change value cell by the sign flag the table model keeps, on top of the striped
 * base styling; once disposed, the renderer drops the model and leaves the base colors.
 */
package CVS.contractview;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;

class NetChangeRenderer2 extends StripedCellRenderer {

	/**
	 * Outer class.
	 */
	final OverviewPanel2 panel;

	private OverviewTableModel model;

	/**
	 * Constructor.
	 * 
	 * @param theme
	 * @param model
	 */
	public NetChangeRenderer2(OverviewPanel2 overviewPanel, OverviewTableModel model, LookSettings theme, CVS.text.CellGrid table) {
		super(theme, table);

		this.panel=Objects.requireNonNull(overviewPanel);

		this.model = model;
	}

	/**
	 * Drops the reference to the model.
	 */
	@Override
	public void dispose() {
		// Repeat dispose calls return here, so the model is cleared and the base released only
		// once.
		if (this.isDisposed()) {
			return;
		}

		this.model = null;

		super.dispose();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Styling
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Customize
		if (this.model != null) {// Use theme to determine the settings
			LookSettings theme = this.getTheme();

			// The flag comes from Double.compare of the net change against zero, so -0.25 and even
			// -0.0 take the negative color, while 0.0 and NaN take the positive one.
			if (this.model.isNetChangeNegative()) {
				c.setForeground(theme.getColor(ThemeColor.DATA_NEGATIVE_NET_CHANGE));
			} else {
				c.setForeground(theme.getColor(ThemeColor.DATA_POSITIVE_NET_CHANGE));
			}
		}
		return c;
	}
}
