package CVS.news.look;

import CVS.news2.BaseTableCellRenderer;
import CVS.news.print.Colors;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;

/**
 * Renderer for the look preferences pane. It holds a reference to that pane, which must not be
 * null.
 */
class HighlightCellRenderer extends BaseTableCellRenderer {

	final PreferencesLookPane parent;

	HighlightCellRenderer(PreferencesLookPane parent) {
	    super();
	    this.parent = Objects.requireNonNull(parent);
	}

	/**
	 * Returns the TableCellRenderer component for the particular cell of the table.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
	        boolean hasFocus, int row, int column) {

	    // The base call styles every cell first. The branch below only restyles row 2; all other
	    // rows keep the base styling.
	    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

	    // only the third row gets the highlight colors
	    if (row == 2) {
	        // For row 2 this is (2 + 1) % 2 == 1, so paraRow is false and the non-alternate
	        // backgrounds are used.
	        boolean paraRow = (row + 1) % 2 == 0;

	        if (isSelected) {
	            // color for selected line
	            Color color = ColorUtil.isDark(paraRow ? selectedAltBackground : selectedBackground)
	                    ? Colors.LIGHT_ICE : Colors.SLATE;

	            applyStyle(selectedCell, foreground, color, cellStyle, false);
	        } else {
	            // color for unselected line
	            Color color = paraRow ? altBackground : normalBackground;

	            applyStyle(normalCell, foreground, color, cellStyle, false);
	        }
	    }

	    return this;
	}

}
