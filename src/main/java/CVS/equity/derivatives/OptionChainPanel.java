/*
 * Theme preview that shows a fixed sample options chain in an OptionChainTable inside a scroll
 * pane. createContent builds the table. repaintPreview refreshes the table font, but only once the
 * table exists. The preview counts as active only while the derivatives feature is enabled.
 */
package CVS.equity.derivatives;

import CVS.FeatureGate;
import CVS.ComponentsV2.ComponentPanel;
import CVS.i18n.Messages;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

public class OptionChainPanel extends LayeredPreviewPanel {
	
	static String[] columnNames = {
		Messages.getMessage("Options", "Strike"),
		Messages.getMessage("General", "Exchange"),
		Messages.getMessage("General", "id_issuer"),
        Messages.getMessage("Options", "Last"),
        Messages.getMessage("QuotesMonitor", "Net Change"),
        Messages.getMessage("General", "id_maturity")
	};
	
	/**
	 * Rows 0 and 4 are section rows holding "Calls" and "Puts" in column 3. ThemeCellRenderer
	 * colours cells by these row indexes and parses column 4 of the other rows as a number, so
	 * this layout and the renderer must change together.
	 */
	static String[][] rows = {
			{"", "", "", "Calls", "", ""},
			{"500.000", "HK", "VT:A","0.360 S", "0.055", "29 Dec 2021"},
			{"500.000", "HK", "MB:B","0.280 S", "0.045", "01 Dec 2021"},
			{"500.000", "HK", "JP:A","0.168 S", "0.008", "31 Oct 2022"},
			{"", "", "", "Puts", "", ""},
			{"425.000", "HK", "HT:A","0.260 S", "-0.040", "29 Dec 2021"},
			{"438.000", "HK", "CT:A","0.134 S", "-0.024", "01 Dec 2021"},
			{"439.000", "HK", "MS:D","0.136 S", "-0.019", "31 Oct 2022"}
				
	};
	
	/** The table to display the options chain */
	private OptionChainTable table;


	public OptionChainPanel(ModuleConfig config) {
		super(config);
	}
	
	
	@Override
	protected ComponentPanel createContent() {
		
		ComponentPanel content = new ComponentPanel();
		
		table = new OptionChainTable(this, rows, columnNames);
		JScrollPane scroll = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        content.setLayout(new BorderLayout());
        content.add(scroll, BorderLayout.CENTER);
    	content.moveBy(400, 100);
        return content;
	}



	@Override
	public boolean isActive() {
		return FeatureGate.isDerivativesEnabled();
	}



	@Override
	public void repaintPreview() {
		
		if (table != null) {
			table.refreshFont();
		}		
	}

}
