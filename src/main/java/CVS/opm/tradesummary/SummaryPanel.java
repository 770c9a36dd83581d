/*
 * Hosts the single-row totals table in a scroll pane. The constructor builds a SummaryTableModel
 * and a SummaryTable over the given column model. setTotals passes new totals to the model, while
 * setColors and setFont pass to the table. The horizontal position comes from another pane linked
 * through linkScrollPane, the panel's height follows the table's row height, and dispose releases
 * the synchronizer, the table and the model.
 */
package CVS.opm.tradesummary;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;

/**
 * Internal panel containing table that represents trade summary.
 */
class SummaryPanel extends ComponentPanel {

	private ScrollSynchronizer scrollSync;
	private SummaryTable table;
	private SummaryTableModel model;
	private JScrollPane scrollPane;

	/**
	 * Creates new summary panel.
	 */
	public SummaryPanel(SummaryColumnModel model) {
		
		this.model = new SummaryTableModel(model);
		this.table = new SummaryTable(this.model);
		
		// This pane has no horizontal bar of its own; its horizontal position is driven by the
		// linked pane.
		this.scrollPane = new JScrollPane(
				this.table, 
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.scrollPane.setBorder(new EtchedBorder(EtchedBorder.RAISED) );
		// The single row needs no vertical scrolling, so the bar is shown but disabled.
		this.scrollPane.getVerticalScrollBar().setEnabled(false);
	
		setLayout(new BorderLayout());
		add(this.scrollPane, BorderLayout.CENTER);
		
		updateRowHeight();
	}

	@Override
	public void dispose() {
		
		if(super.canClose()) {
			return;
		}
		
		if(this.scrollSync != null) {
			this.scrollSync.release();
		}
		
		this.table.dispose();
		this.model.release();

		super.dispose();
	}

	final void updateRowHeight() {

		// Check if we are in the event thread
		if( !SwingUtils.isOnEventThread() ) {
			// The height must change on the event thread; PanelRefreshTask calls this method again
			// from there.
			SwingUtils.invokeLater( new PanelRefreshTask(this));
			return;
		}

		// Four pixels are added to the row height, so a row height of 20 becomes 24.
		this.setHeight2( this.table.getRowHeight() + 4);
	}
	
	public void linkScrollPane(JScrollPane sp) {
		
		// Releasing the old synchronizer detaches it from the previously linked scrollbar before a
		// new one is attached.
		if(this.scrollSync != null) {
			this.scrollSync.release();
		}
		
		this.scrollSync = new ScrollSynchronizer(this, sp, this.scrollPane);
	}
	
	/**
	 * Updates totals row with the specified data.
	 */
	public void setTotals(TradeTotals totals) {
		this.model.updateTotals(totals);
	}

	/**
	 * Updates all table colors.
	 */
	public void setColors(Color oddRowColor, Color evenRowColor,
			Color textColor, Color gridColor) {
		this.table.setColors( oddRowColor, evenRowColor, textColor, gridColor);
	}
	
    /**Changes the font.*/
    @Override
    public void setFont( Font f ) {
        
        super.setFont(f);

        // The table is null while the constructor has not yet created it.
        if( this.table == null ) {
            return;
        }
  
        this.table.setFont(f);
        this.updateRowHeight();
    }
	

}
