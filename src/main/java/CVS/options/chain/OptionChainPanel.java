/*
 * Builds a theme preview showing a fixed sample option chain inside a LayeredPreviewPanel.
 * createContent creates the ChainTable and passes this panel as its owner, so the table reads
 * colors through getConfig. repaintPreview only refreshes the table's font, and it does so only
 * once content exists. Headers are localized through Messages and resolved once, when the class
 * loads; the row data are constant strings.
 */
package CVS.options.chain;

import CVS.ComponentsV2.ComponentPanel;
import CVS.Provisioning;
import CVS.i18n.Messages;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class OptionChainPanel extends LayeredPreviewPanel {
	private ChainTable table;
	/**
	 * Seven columns: two, Last and Net Change, appear on both sides of the central Strike column.
	 */
	private static String[] headers =
		{
		Messages.getMessage("TableHeaders", "id_ask"),
		Messages.getMessage("TableHeaders", "id_net_change"),
		Messages.getMessage("TableHeaders", "id_last"),
		Messages.getMessage("TableHeaders", "id_strike"),
		Messages.getMessage("TableHeaders", "id_last"),
		Messages.getMessage("TableHeaders", "id_net_change"),
		Messages.getMessage("TableHeaders", "id_bid")};
	/**
	 * Every row has seven cells that line up with the headers. Blank bid cells hold spaces rather
	 * than empty strings.
	 */
	private static String[][] rows =
		{
		{"0.55(400)","0.00020", "0.05500 S", "1.1550", "0.00210 S","-0.00030", "0.55(400)"},
		{"0.55(400)","0.00010", "0.05050 S", "1.1600", "0.00260 S","-0.00040", "         "},
		{"0.55(400)","0.00000", "0.04610 S", "1.1650", "0.00320 S","-0.00050", "18.00(25)"},
		{"0.55(400)","0.00000", "0.04190 S", "1.1700", "0.00400 S","-0.00050", "         "},
		{"0.55(400)","0.00000", "0.03790 S", "1.1750", "0.00500 S","-0.00050", "0.55(400)"},
		{"0.55(400)","0.00000", "0.03410 S", "1.1800", "0.00610 S","-0.00050", "         "},
		{"0.55(400)","-0.00010", "0.03030 S", "1.1850", "0.00730 S","-0.00060", "0.45(350)"},
		{"0.55(400)","-0.00010", "0.02680 S", "1.1900", "0.00880 S","-0.00060", "         "}
		};

	public OptionChainPanel(ModuleConfig config) {
		super(config);
	}

	@Override
	public void repaintPreview() {
		// table stays null until createContent has run, so an earlier repaint does nothing.
		if (table != null) {
			table.refreshFont();
		}
	}

	@Override
	protected ComponentPanel createContent() {
		ComponentPanel panel = new ComponentPanel();
		table = new ChainTable(this, rows, headers);
		// Overrides the AUTO_RESIZE_OFF set in the ChainTable constructor, so columns share the
		// available width.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// With both scrollbars disabled, any rows or columns beyond the viewport are clipped.
		JScrollPane pane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		panel.setLayout(new BorderLayout());
		panel.add(pane, BorderLayout.CENTER);
		panel.moveBy(400, 150);
		return panel;
	}

	@Override
	public boolean isActive() {
		// Whether the preview is active depends only on what the Provisioning singleton returns
		// for hasLimit(8).
		return Provisioning.getInstance().hasLimit(8);
	}
}
