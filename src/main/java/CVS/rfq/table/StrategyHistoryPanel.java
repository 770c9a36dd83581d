/*
 * Supplies the theme preview for the strategy table. createContent builds a StrategyTable over
 * fixed sample rows inside a scroll pane with both scrollbars turned off, and keeps the table in a
 * field. The theme editor calls repaintPreview after a setting changes, and that call refreshes
 * the table font. The row colors are read from this panel's config each time a cell is rendered.
 */
package CVS.rfq.table;

import CVS.FeatureGate;
import CVS.ComponentsV2.ComponentPanel;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class StrategyHistoryPanel extends LayeredPreviewPanel {

	private static String[] columnNames = { "Strategy",
			"Status", "Reason", "Date",  
			"Time" };

	private static String[][] sampleRows = {
			{ "6EH10", "Rejected", "", "Sep 21, 2009", "7:30:18 AM", "" },
			{ "6EH10", "Rejected", "", "Sep 21, 2009", "8:01:05 AM", "" },
			{ "6EH10", "Rejected", "", "Sep 21, 2009", "9:05:03 AM", "" },
			{ "6EH10", "Rejected", "", "Sep 21, 2009", "6:04:18 AM", "" },
			{ "6EH10", "Rejected", "", "Sep 21, 2009", "8:46:15 AM", "" },
			{ "6EH10", "Rejected", "", "Sep 21, 2009", "6:44:12 AM", "" },
			{ "6EH10", "Rejected", "", "Sep 21, 2009", "7:22:45 AM", "" },
			{ "6EH10", "Rejected", "", "Sep 21, 2009", "9:05:03 AM", "" },
			{ "6EH10", "Rejected", "", "Sep 21, 2009", "6:04:18 AM", "" },
			{ "6EH10", "Rejected", "", "Sep 21, 2009", "8:46:15 AM", "" },
			{ "6EH10", "Rejected", "", "Sep 21, 2009", "6:44:12 AM", "" }, };

	private StrategyTable table;

	public StrategyHistoryPanel(ModuleConfig conf) {
		super(conf);
	}

	// ********************************* Methods *************************** //

	@Override
	public void repaintPreview() {
		// The table exists only after createContent has run, so an earlier call does nothing.
		if (table != null) {
			table.refreshFont();
		}
	}

	/*************************************** Overriding methods ************************************/

	@Override
	protected ComponentPanel createContent() {
		ComponentPanel container = new ComponentPanel();
		table = new StrategyTable(this, sampleRows, columnNames);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// With both scrollbars disabled, the preview shows only the rows and columns that fit its
		// area.
		JScrollPane scr = new JScrollPane(table,
				JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		container.setLayout(new BorderLayout());
		container.add(scr, BorderLayout.CENTER);

		container.moveBy(400, 150);

		return container;
	}

	@Override
	public boolean isActive() {
		// The preview counts as active only when this feature gate check passes.
		return FeatureGate.isDevOrEclipseFeatureFive();
	}

}
