/*
 * Renders the ON/OFF entitlement cells by taking the base renderer's component and centering its
 * text. Selected cells get a connected or disconnected icon. Unselected cells lose the icon and
 * take a foreground color from the settings.
 */
package CVS.entitlements;

import CVS.IconLoader;
import CVS.util.ErrorReporter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class EntitlementCellRenderer extends EntitlementsCellRenderer {

	public EntitlementCellRenderer(SettingsTableModel model, AccountEntitlementsSettings settings) {
		super(model, settings);
	}

	@Override
	public synchronized Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		DefaultTableCellRenderer r = (DefaultTableCellRenderer)super
				.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		try {
			r.setHorizontalAlignment(SwingConstants.CENTER);
			// Matching is by reference, so only the ON and OFF literals returned by
			// EntitlementRow.valueFor reach these branches. Any other value keeps the base
			// renderer's look apart from the centering.
			if (value == "ON") {
				if (isSelected)
					r.setIcon(IconLoader.loadIcon("Connected"));
				else {
					r.setIcon(null);
					r.setForeground(this.getSettings().getColor("OFF Color"));
				}
			} else if (value == "OFF") {
				if (isSelected)
					r.setIcon(IconLoader.loadIcon("Disconnected"));
				else {
					r.setIcon(null);
					r.setForeground(this.getSettings().getColor("ON Color"));
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "AE - get entitlement renderer");
		}
		return r;
	}
}
