/*
 * Takes the grid colour, the header alignment indexes and the trading-size character width from
 * the renderer's preferences and pushes them into the table, its column headers and the shared
 * size renderer. enableMultiSelect runs it with the newly set font, so the width is measured with
 * that font.
 */
package CVS.options.chain;

import CVS.ComponentsV2.SortHeaderRenderer;
import CVS.ui.options.OptionColumn;
import CVS.ui.options.TableProperties;
import CVS.util.RunnableTask;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/** Applies the grid color, header alignments and size column width to the table. */
class TableRefreshTask extends RunnableTask {
    final Font font;
    final OptionChainTable table;
    TableRefreshTask(OptionChainTable table, Font font) {
        this.font = font;
        this.table = table;
    }
    @Override
    public void execute() {
        int nc = table.getColumnModel().getColumnCount();
        OptionsSettings prefs = table.cellRenderer.getPreferences();
        Color c = prefs.getColor("Table Grid Color");
        table.setGridColor(c);
        table.headerRenderer4.setBorderColor(c);
        int strike=prefs.getIndex("Alignment_For_Strikes");
        int price=prefs.getIndex("Alignment_For_Prices");
        for (int i = 0; i < nc; i++) {
        	 final TableColumn col = table.getColumnModel().getColumn(i);
        	 // Assumes any header renderer already installed is a DefaultTableCellRenderer;
        	 // columns without one get a SortHeaderRenderer.
        	 DefaultTableCellRenderer dc = (DefaultTableCellRenderer) col.getHeaderRenderer();
        	 // install a header renderer where none is set
        	 if (dc == null) {
				dc = new SortHeaderRenderer();
				col.setHeaderRenderer(dc);
			}
			// Only the strike column gets the strike alignment, and every other header gets the
			// price alignment.
			dc.setHorizontalAlignment(col.getHeaderValue().equals(OptionColumn.STRIKE_COLUMN)?strike:price);
        }
        FontMetrics fm = table.getFontMetrics(font);
        TableProperties ps = prefs.getOptionsStore();
        int size = ps.getTradingSizeAllocatedCharacters();
        table.headerRenderer4.setColumnWidth(fm, size);
    }
}
