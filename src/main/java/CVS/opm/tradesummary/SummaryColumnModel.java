package CVS.opm.tradesummary;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import trading.summary.settings.ColumnSettings;
import trading.summary.settings.TradingSummarySettings;
import CVS.util.ErrorReporter;

import javax.swing.table.TableColumn;

/**
 * Model of table columns for representing summary badge on the panel.
 */
public class SummaryColumnModel extends ManagedColumnModel {
	
    /**
     * Creates default column model. 
     */
    public SummaryColumnModel() {
        super();

        // Ids are the fixed literals that SummaryRow and the comparators look up; headers are
        // localized text.
        addNamedColumn("Contract", Messages.getMessage("TableHeaders", "id_contract"));
        addNamedColumn("Quoted Instrument", Messages.getMessage("TableHeaders", "id_quoted_instrument"));
        addNamedColumn("Net Pos", Messages.getMessage("TableHeaders", "id_net_pos"));
        addNamedColumn("Buys", Messages.getMessage("TableHeaders", "id_buys"));
        addNamedColumn("Avg Buys", Messages.getMessage("TableHeaders", "id_avg_buys"));
        addNamedColumn("Sells", Messages.getMessage("TableHeaders", "id_sells"));
        addNamedColumn("Avg Sells", Messages.getMessage("TableHeaders", "id_avg_sells"));
        addNamedColumn("Last", Messages.getMessage("TableHeaders", "id_last"));
        addNamedColumn("Profit", Messages.getMessage("TableHeaders", "id_profit"));

        // Every column starts at 100 pixels, then Quoted Instrument is widened to 300.
        for (int i = 0; i < getColumnCount(); i++) {
            this.getColumn(i).setPreferredWidth(100);
        }
        findColumn( "Quoted Instrument" ).setPreferredWidth(300);

    }
    
    /**
     * Restores column widths and position for the specified 
     * settings. If settings have not been stored before, this
     * call is ignored.
     */
    public void restoreColumns( ObjectListView stored) {
        
        // Nothing stored leaves the default layout unchanged.
        if( stored == null || stored.size() == 0 ) {
            return;
        }
        
        // Entries are applied in stored order. The first failure is reported and the remaining
        // entries are skipped.
        try {
            
            for (ColumnSettings column : (Iterable<ColumnSettings>) stored) {
                String id = column.getId();
                int width = column.getWidth();
                int index = column.getIndex();
    
                int curIndex = this.getColumnIndex(id);
                moveColumn(curIndex, index);
                setColumnWidth(width, index);
            }
        } catch (Throwable e) {
            ErrorReporter.report( e, this.getClass(), "Table Column Model - loadFromSettings");
        }
    }

    /**
     * Writes the current column layout to the default trading summary settings: it loads the
     * defaults, replaces the columns and saves, as TradingSummaryColors does for the colors.
     */
    public void saveSettings() {
        TradingSummarySettings state = new TradingSummarySettings();
        try {
            state.loadDefault();
            state.updateColumns(this);
            state.saveDefault();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Table Column Model - saveSettings");
        } finally {
            state.release();
        }
    }

    private void setColumnWidth(int width, int index) {
        TableColumn column = getColumn(index);
        
        column.setPreferredWidth(width);
        column.setWidth(width);
    }

}
