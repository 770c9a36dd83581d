/*
 * Contract shared by the table cell renderers. It has the font and theme hooks that
 * RendererRegistry broadcasts, plus getRendererComponent, to which the Swing entry point delegates
 * by default.
 */
package CVS.ui.renderers;

import CVS.q.G.lookSettings.LookSettings;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public interface CellRenderer extends TableCellRenderer {

	void setFont(Font f);
	void setTheme(LookSettings l);
	
	JComponent getRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column); 
    
    /**
     * Classes that also extend DefaultTableCellRenderer inherit that class's method, which wins
     * over this default, so they must override it again to delegate.
     */
    @Override	
	default Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		return getRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
