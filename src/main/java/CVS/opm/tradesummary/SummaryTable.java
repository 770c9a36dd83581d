/*
 * Single-row table for the totals. It shares the model's column model, hides its header, disables
 * selection, and draws every cell with one SummaryCellRenderer built over the model. setColors and
 * setFont forward to that renderer, and dispose releases the renderer before the base table is
 * disposed.
 */
package CVS.opm.tradesummary;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ThemeColors;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

public class SummaryTable extends SortableTable {
	
	private SummaryCellRenderer renderer;

    /**
     * Creates new table that represents trades summary.
     */
    public SummaryTable(SummaryTableModel model) {
        
        super( model, model.getColumnModel() );
        
        FontMetrics fm = FallbackFont.getMetrics( FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN) );
        // The row height is the height of the default plain font plus 5, and at least 20: a font
        // height of 12 gives 20, and 18 gives 23.
        super.setRowHeight( Math.max(fm.getHeight() + 5, 20));
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setRowSelectionAllowed(false);
        setCellSelectionEnabled(false);

        // Without a header, the table shows only its data row.
        setTableHeader(null);
        
        setGridColor( ThemeColors.computeGridColor( Color.WHITE) );
        
        this.renderer = new SummaryCellRenderer( model );
    }

    @Override
    public void dispose() {

        if( isDisposed() ) {
            return;
        }
        
        this.renderer.release();

        super.dispose();
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        return this.renderer;
    }
    
    /**
     * Sets table colors.
     */
    public void setColors(Color oddRowColor, Color evenRowColor, Color fgColor, Color gridColor) {
        this.renderer.setTextColor(fgColor);
        this.renderer.setEvenRowColor(evenRowColor);
        this.renderer.setOddRowColor(oddRowColor);
        
        setGridColor(gridColor);
    }
    
    @Override
    public void setFont( Font f ) {
        super.setFont(f);
        // This can run before the constructor has created the renderer, while it is still null.
        if( this.renderer == null ) {
            return;
        }
        this.renderer.setPlainFont(f);
    }
    
}
