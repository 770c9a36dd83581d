/*
 * Renders the totals row as a headerless table that never shows a selection, painting every cell
 * with one MarginCellRenderer. It takes its column model from the SummaryRowModel, and dispose()
 * releases that model only once.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;
import CVS.util.ColorUtil;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

class SummaryTable extends SortableTable {

    public SummaryTable(SummaryRowModel model, TableSettings options) {
        super(model, model.getDelegate());

        this.model = model;
        this.options = options;

        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        setCustomRenderer(true);
        setColumnModel(model.getColumnModel());
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setRowSelectionAllowed(false);
        setCellSelectionEnabled(false);
        
        setSelectionBackground(CVS.ComponentsV2.ThemeColors.SELECTION_BG);
        setSelectionForeground(CVS.ComponentsV2.ThemeColors.TEXT_COLOR);
        
        // Without a header the table shows only the totals row itself.
        setTableHeader(null);
        
        renderer = new MarginCellRenderer(model, options);
    }

    @Override
    public void dispose() {
        // The flag makes repeated dispose calls harmless; only the first releases the model and
        // clears the renderer.
        if (disposed)
            return;
        disposed = true;
        
        if (model != null) {
            model.release();
        }
        renderer.clearModel();
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) { 
        return renderer ;
    }
    
    /**
     * Both overrides report no selection, so renderers never see a selected row even if the
     * selection model holds one.
     */
    @Override
    public boolean isRowSelected(int row) { return false; }
    @Override
    public int getSelectedRow() { return -1; }

///////////////////////////////////////////////////////////////////////
// data fields 
    
    private SummaryRowModel model = null;
    private TableSettings options;
    private MarginCellRenderer renderer;
    private boolean disposed = false;
}
