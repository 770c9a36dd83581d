/*
 * Paints one cell of UdsTable. The stripe colours and font are fixed at construction from the row
 * index and the table's settings. At paint time the text is recoloured from the row's entry: a
 * selected row takes the theme selection colours, and an unselected inactive entry takes
 * selectedForeground. UdsTable creates a new renderer for each getCellRenderer call, so these
 * settings apply to that call only.
 */
package CVS.rfq.table;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class UdsCellRenderer extends DefaultTableCellRenderer {

	private Color selectedForeground;
	private Color rowForeground;

	final UdsTable owner;

	public UdsCellRenderer(
			UdsTable owner,
			int row, 
			int column, 
			Color evenBgColor, 
			Color evenFgColor, 
			Color oddBgColor, 
			Color oddFgColor, 
			int textSize,
			boolean boldText,
			boolean useDefaultColor,
			Color highlightColor) {
		
		super();

		this.owner = Objects.requireNonNull(owner);
		
		Font boldFont = FontFactory.getDefaultFontByStyle(boldText ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN);
		
		Font font = FontFactory.deriveFontBySize(boldFont, textSize);

		// Rows 0, 2, 4 and so on take the even colours and the rest take the odd ones. The column
		// argument is not used.
		if (row%2 == 0) {
		
			setBackground(evenBgColor);
			rowForeground = evenFgColor;
			setForeground(rowForeground);				
			setFont(font);					
		}
		
		else {		
			setBackground(oddBgColor);		
			rowForeground = oddFgColor;
			setForeground(rowForeground);
			setFont(font);						
		}
		
		// selectedForeground is the text colour for inactive entries. When useDefaultColor is true
		// it equals the row colour, so inactive rows look the same as active ones.
		this.selectedForeground = (useDefaultColor ? rowForeground : highlightColor);
	}
	
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean focus, int row, int col) {
		
		Component c = super.getTableCellRendererComponent(table, value, isSelected,  focus, row, col);
		
		UdsEntry entry = ((UdsTableModel)table.getModel()).getEntry(row);
		
		// With no entry for the row, the cell keeps the default renderer's colouring.
		if (entry == null) {
			return c;		
		}
		
		if (!isSelected) {			
			c.setForeground(entry.isActive() ? rowForeground : selectedForeground);
		} 
		
		else {
			c.setBackground(ThemeColors.SELECTION_BG);			
			c.setForeground(ThemeColors.TEXT_COLOR);			
		}

		return c;	
	}
}
