/*
 * Builds the preview shown in the theme settings panel: a small fixed table of sample strike, last
 * and net change rows, drawn by PreviewTable in the theme config's colors. createContent creates
 * the table, so repaintPreview does nothing before it runs. Whether the preview is active depends
 * on a provisioning feature check.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.ComponentPanel;
import CVS.Provisioning;
import CVS.i18n.Messages;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class PreviewContent extends LayeredPreviewPanel {

	/**
	 * Headers are localized once, when the class loads.
	 */
	private static String[] columnNames = {
		Messages.getMessage("TableHeaders", "id_strike"),
		Messages.getMessage("TableHeaders", "id_last"),
		Messages.getMessage("TableHeaders", "id_net_change")};
	/**
	 * Sample rows. PreviewTable colors the net change column by row index, not by the sign of
	 * these values.
	 */
	private static String[][] rowData = {
		new String[]{"  150 ", "  700.50 S", "  1.15"},
		new String[]{"  175 ", "  350.05 S", "  -0.10"},
		new String[]{"  200 ", "  0.04 S", "  0.50"},
		new String[]{"  225 ", "  400.04 S", " -1.10"},
		new String[]{"  325 ", "  0.02 S", "  1.10"}};

	private PreviewTable table;

	public PreviewContent(ModuleConfig config) {
		super(config);
	}

	@Override
	public void repaintPreview() {

		if (table != null) {
			table.updateRowHeight();
		}

	}

	@Override
	protected ComponentPanel createContent() {

		final ComponentPanel container = new ComponentPanel();
		table = new PreviewTable(this, rowData, columnNames);
		// Replaces the AUTO_RESIZE_OFF set in the PreviewTable constructor, so all columns share
		// the available width.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// Both scroll bars are disabled, so any rows beyond the visible height are clipped.
		final JScrollPane scrollPane = new JScrollPane(table,
			JScrollPane.VERTICAL_SCROLLBAR_NEVER,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		container.setLayout(new BorderLayout());
		container.add(scrollPane, BorderLayout.CENTER);
		container.moveBy(400, 150);

		return container;
	}

	@Override
	public boolean isActive() {
		return Provisioning.getInstance().hasFeature(1152921504606851072L);
	}

}
