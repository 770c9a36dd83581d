/*
 * Paints the name row, which spans the table, in the theme's name font. While the order policy is
 * active and holds the panel's contract, the cell takes that policy's tint; otherwise it falls
 * back to the odd-row background and name color.
 */
package CVS.contractview;

import CVS.contract.Contract;
import CVS.uds.ui.UdsBuilder;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;

class NameRenderer extends StripedCellRenderer {

	private OverviewTableModel model;
	final OverviewPanel2 panel;

	
	private UdsBuilder policy;

	/**
	 * Constructor.
	 * 
	 * @param theme
	 * @param model
	 * @param gsopMethod the order policy
	 */
	public NameRenderer(OverviewPanel2 overviewPanel, LookSettings theme, OverviewTableModel model, UdsBuilder gsopMethod) {
		super(theme);
		
		this.panel=Objects.requireNonNull(overviewPanel);

		this.model = model;
		this.policy = gsopMethod;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Styling
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		LookSettings theme = this.getTheme();
		c.setFont(theme.getFont(ThemeFont.TABLE_NAME));
		// Customize
		if (this.policy.isActive()) {

			Contract instrument = this.model.getInstrument();
			if (this.policy.containsContract(instrument)) {
				c.setBackground(this.policy.colorFor(instrument));
				c.setForeground(this.policy.getPlainColor());
			} else {
				c.setBackground(theme.getColor(ThemeColor.TABLE_ODD_ROW_BG));
				c.setForeground(theme.getColor(ThemeColor.TABLE_NAME));
			}
		} else {
			c.setBackground(theme.getColor(ThemeColor.TABLE_ODD_ROW_BG));
			c.setForeground(theme.getColor(ThemeColor.TABLE_NAME));
		}
		return c;
	}
}
