/*
 * Builds the theme preview for the algo table: a fixed sample grid of six rows and five columns
 * inside a scroll pane with no scrollbars. The table is created only when the base panel asks for
 * content. repaintPreview, which AlgoThemeEditor calls when a property changes, refreshes row
 * heights only once that table exists. isActive ties whether the preview is used to a build gate.
 */
package CVS.algo.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.FeatureGate;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

public class AlgoSignalTable extends LayeredPreviewPanel {

	/**
	 * These headers line up with the five entries in each row of rowData.
	 */
	private static final String[] columnNames = new String[] { "Algo Name", "Version", "Timestamp", "Status",
			"Activity" };
	private static final String[][] rowData = new String[][] {
			new String[] { "Algo 1", "V1", "Started", "Runnig", "Placed 1" },
			new String[] { "Algo 2", "V2", "Stoped", "Canceled", "Placed 2" },
			new String[] { "Algo 3", "V3", "Scheduled", "Scheduled", "Placed -" },
			new String[] { "Algo 4", "V3", "Stoped", "Canceled", "Placed 3" },
			new String[] { "Algo 5", "V1", "Scheduled", "Scheduled", "Placed -" },
			new String[] { "Algo 6", "V2", "Started", "Running", "Placed 4" }, };

	/**
	 * Stays null until createContent runs, which is why repaintPreview checks it first.
	 */
	private AlgoTable table;

	public AlgoSignalTable(ModuleConfig formatter) {
		super(formatter);
	}

	@Override
	protected ComponentPanel createContent() {
		ComponentPanel root = new ComponentPanel();
		table = new AlgoTable(this, rowData, columnNames);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Both scrollbars are suppressed, so AUTO_RESIZE_ALL_COLUMNS squeezes the columns to fit
		// the width, and rows that don't fit are clipped rather than scrolled.
		JScrollPane pane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		root.setLayout(new BorderLayout());
		root.add(pane, BorderLayout.CENTER);
		root.setSize(400, 100);

		return root;
	}

	@Override
	public boolean isActive() {
		// The preview reports itself active only when this feature gate returns true.
		return FeatureGate.isEclipseBuildOnly();
	}

	@Override
	public void repaintPreview() {
		if (table != null) {
			table.refreshRowHeight();
		}
	}
}
