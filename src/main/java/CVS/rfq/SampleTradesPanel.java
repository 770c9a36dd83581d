/*
 * Builds the preview shown for the RFQ color scheme: a fixed table of sample trades drawn by
 * ThemedTable with the colors of the given config. createContent creates the table inside a scroll
 * pane, repaintPreview refreshes its font and row height, and isActive makes the preview depend on
 * a feature gate.
 */
package CVS.rfq;

import CVS.ComponentsV2.ComponentPanel;
import CVS.FeatureGate;
import CVS.i18n.Messages;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class SampleTradesPanel extends LayeredPreviewPanel { 

	
	/**
	 * Only the contract header is localized; the other headers are literal text.
	 */
	private static String[] columnNames = new String[] {  
		
		 Messages.getMessage("General", "Contract"),   
		 "Side",	
		 "Type",
		 "Quantity",
		 "Date",
		 "Time"	
		
	};
	
	/**
	 * Fixed sample rows; they only need to fill enough rows to show the alternating row colors.
	 */
	private static String[][] sampleRows = new String[][]{ 
		{"6EH10", "",  "TRADEABLE", "100", "Sep 21, 2009", "7:30:18 AM"}, 
		{"6EH10", "", "TRADEABLE", "50", "Sep 21, 2009", "8:01:05 AM"}, 
		{"6EH10", "",  "TRADEABLE", "120", "Sep 21, 2009", "9:05:03 AM"}, 
		{"6EH10", "",  "TRADEABLE", "125", "Sep 21, 2009", "6:04:18 AM"}, 
		{"6EH10", "",  "TRADEABLE", "100", "Sep 21, 2009", "8:46:15 AM"}, 
		{"6EH10", "",  "TRADEABLE", "150", "Sep 21, 2009", "6:44:12 AM"}, 
		{"6EH10", "",  "TRADEABLE", "200", "Sep 21, 2009", "7:22:45 AM"}, 
		{"6EH10", "",  "TRADEABLE", "50", "Sep 21, 2009", "8:01:05 AM"}, 
		{"6EH10", "",  "TRADEABLE", "100", "Sep 21, 2009", "8:46:15 AM"}, 
		{"6EH10", "",  "TRADEABLE", "150", "Sep 21, 2009", "6:44:12 AM"}, 
		{"6EH10", "",  "TRADEABLE", "200", "Sep 21, 2009", "7:22:45 AM"}, 
		{"6EH10", "",  "TRADEABLE", "50", "Sep 21, 2009", "8:01:05 AM"}, 
 
	};   
	
	
	/**
	 *   The rfq table presentation panel.
	 */
	private ThemedTable table;
	
	public SampleTradesPanel(ModuleConfig config) {
		super(config); 
	}

	/**
	 * Updates the table fonts and row height. 
	 */
	@Override
	public void repaintPreview() {
		// The table exists only after createContent has run, so repaintPreview does nothing before
		// that.
		if(table != null) {
			table.updateRowHeight();
		}
	}

	/**
	 * This method builds the content to be shown as preview 
	 * for the module color scheme.
	 */
	@Override
	protected ComponentPanel createContent() 
	{
		ComponentPanel root = new ComponentPanel(); 
		table = new ThemedTable(this, sampleRows, columnNames);
        // This overrides the AUTO_RESIZE_OFF set in the ThemedTable constructor, so the columns
        // share the available width.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Both scroll bars are disabled, so rows that do not fit are cut off rather than scrolled.
        JScrollPane sp = new JScrollPane(table, 
        		JScrollPane.VERTICAL_SCROLLBAR_NEVER,
        		JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        //Add the scroll pane to this panel.
        root.setLayout(new BorderLayout( ));
        root.add(sp, BorderLayout.CENTER);
        
        root.moveBy(400, 150);
        return root; 
	}
	
	
    @Override
    public boolean isActive() {
        // The preview is offered only when the feature gate allows it.
        return FeatureGate.isDevOrEclipseFeatureFour();
    }
}
