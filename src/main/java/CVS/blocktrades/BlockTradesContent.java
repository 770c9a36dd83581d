/*
 * Supplies the live preview for the block-trades theme editor: createContent builds a read-only
 * table of fixed sample trades inside a scroll pane. After a theme property changes,
 * repaintPreview re-applies fonts to that table. The table reads its row colors back from this
 * panel's config, so the preview follows edits without being rebuilt.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.ComponentPanel;
import CVS.FeatureGate;
import CVS.i18n.Messages;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

public class BlockTradesContent extends LayeredPreviewPanel {

	/**
	 * Header labels for the sample table; only the first is localized, the rest are literal.
	 */
	private static String[] columnNames = {
		Messages.getMessage("General", "Contract"),
		"Price", "Quantity", "Date", "Time", "Full Name"};
	/**
	 * Eleven fixed sample rows with Price and Full Name left blank, so in the preview only colors,
	 * fonts and row height change.
	 */
	private static String[][] rowData = {
		{"6EH10", "", "100", "Sep 21, 2009", "7:30:18 AM", ""},
		{"6EH10", "", "50", "Sep 21, 2009", "8:01:05 AM", ""},
		{"6EH10", "", "120", "Sep 21, 2009", "9:05:03 AM", ""},
		{"6EH10", "", "125", "Sep 21, 2009", "6:04:18 AM", ""},
		{"6EH10", "", "100", "Sep 21, 2009", "8:46:15 AM", ""},
		{"6EH10", "", "150", "Sep 21, 2009", "6:44:12 AM", ""},
		{"6EH10", "", "200", "Sep 21, 2009", "7:22:45 AM", ""},
		{"6EH10", "", "120", "Sep 21, 2009", "9:05:03 AM", ""},
		{"6EH10", "", "125", "Sep 21, 2009", "6:04:18 AM", ""},
		{"6EH10", "", "100", "Sep 21, 2009", "8:46:15 AM", ""},
		{"6EH10", "", "150", "Sep 21, 2009", "6:44:12 AM", ""},};
	private BlockTradesTable table;

	/**
	 * Constructor
	 *
	 * @param settings theme settings
	 */
	public BlockTradesContent(ModuleConfig settings) {
		super(settings);
	}

	@Override
	public void repaintPreview() {
		// table is assigned only in createContent, so a repaint requested before the content
		// exists does nothing.
		if (null != table) {
			table.updateFonts();
		}
	}

	@Override
	protected ComponentPanel createContent() {
		ComponentPanel contents = new ComponentPanel();

		table = new BlockTradesTable(this, rowData, columnNames);
		// Overrides the AUTO_RESIZE_OFF set in the table's constructor, so the columns stretch to
		// fill the preview width.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		JScrollPane sp = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		contents.setLayout(new BorderLayout());
		contents.add(sp, BorderLayout.CENTER);

		contents.moveBy(400, 150);

		return contents;
	}

	@Override
	public boolean isActive() {
		return FeatureGate.hasBlockTrades();
	}
}
