/*
 * JTable that paints the sample rows of SampleTradesPanel in the owner's theme colors. It turns
 * off cell editing, row selection and column resizing. A single renderer is recolored on every
 * getCellRenderer call, so colors always come from the current config, and the row height follows
 * the default plain font.
 */
package CVS.rfq;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class ThemedTable extends JTable {
	
	/**
	 * One renderer is shared by all cells and recolored on each getCellRenderer call.
	 */
	private DefaultTableCellRenderer cellRenderer;
	
	final SampleTradesPanel owner;
	
	public ThemedTable(SampleTradesPanel owner, Object[][] data, Object[] columnNames)
	{
		super(data, columnNames); 
		this.owner 			= owner;
		
		//	turn off automatic column resizing
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		//	do not allow column resizing
		for(int i=0; i < this.getColumnCount(); ++i) { 
			TableColumn column = getColumnModel().getColumn(i);
			// Columns cannot be resized by the user.
			column.setResizable(false);
		}
		
		cellRenderer = new DefaultTableCellRenderer();
		setRowSelectionAllowed(false);
		// Sets the row height from the font right away, before any repaintPreview call.
		updateRowHeight();
	}

	@Override
	public boolean isCellEditable(int row, int column)
    {
        return false;
    }
	
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		
		ModuleConfig rfqTheme = owner.getConfig();
		
		// Clearing the low bit tests for an odd index: row 3 gives 2, not 3, so it takes the EVEN
		// colors, while row 4 takes the ODD colors. Index 1 is the second row on screen.
		if ((row >> 1) << 1 != row) {
			Color background = (Color)rfqTheme.getSetting(RfqTheme.EVEN_BACKGROUND).getValue();
			Color foreground = (Color)rfqTheme.getSetting(RfqTheme.EVEN_FOREGROUND).getValue();
			cellRenderer.setBackground(background);
			cellRenderer.setForeground(foreground); 
		} else {
			Color background = (Color)rfqTheme.getSetting(RfqTheme.ODD_BACKGROUND).getValue();
			Color foreground = (Color)rfqTheme.getSetting(RfqTheme.ODD_FOREGROUND).getValue();
			cellRenderer.setBackground(background);
			cellRenderer.setForeground(foreground);   
		} 
		return cellRenderer;
	} 
	
	@Override
	public Font getFont() {
        try {
        	// Any failure while getting the default plain font falls back to 12-point Arial.
        	Font tableFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            return tableFont;
        }
        catch (Throwable e) {
            return FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
        }
    }
	
	public void updateRowHeight()
	{
		Font tableFont = getFont(); 
		super.getTableHeader().setFont(tableFont); 
		// The row height equals the line height of the current font, and the header uses the same
		// font.
		setRowHeight(getFontMetrics(tableFont).getHeight());  
	}
	
}
