/*
 * Provides a read-only JTable that previews blotter colours, font and cell spacing taken from the
 * dialog's settings. Its columns cannot be resized or reordered, and rows cannot be selected. All
 * cells share one renderer, which is recoloured on every getCellRenderer call before it paints.
 */
package CVS.blotter;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * ThemedTable.java
 * 
 * Purpose: Adds support for customizable look and feel to JTable
 */
@SuppressWarnings("serial")
class ThemedTable extends JTable
{
	final BlotterPropertiesDialog context;
	private DefaultTableCellRenderer cellRenderer;
	
	/**
	 * Default Constructor
	 * Creates a new non-editable table from the data and column names specified
	 */
	public ThemedTable(BlotterPropertiesDialog T, 
			           Object[][] data, Object[] columns)
	{
		super(data,columns);
		context = T;
		this.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		for (int i = 0; i < this.getColumnCount(); i++)
			this.getColumnModel().getColumn(i).setResizable(false);
		cellRenderer = new DefaultTableCellRenderer();
		this.setRowSelectionAllowed(false);
		this.getTableHeader().setReorderingAllowed(false);
		// This call must follow the assignment of context, because the font and colours it uses
		// are read from context.settings.
		updateLayout();
		// The setting is cast and unboxed, so it must be stored as a non-null Boolean.
		if(!(Boolean)context.settings.getValue("Inter cell spacing")) {
			this.setIntercellSpacing(new Dimension(0,0));
		}
		else{
			this.setIntercellSpacing(new Dimension(1,1));
		}
	}
	
	/**
	 * Overrides cell editability
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		return(false);
	}
	
	/**
	 * Overrides the default cell renderer for this table
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int col)
	{
		Color bg;
		Color fg;
		// Shifting right and then left clears the lowest bit, so the result differs from row only
		// for odd rows. For example, row 5 becomes 2 and then 4, so it gets the odd colours.
		if(row>>1<<1!=row){
			bg = context.settings.getColor("Odd Background");
			fg = context.settings.getColor("Odd Foreground");
			cellRenderer.setBackground(bg);
			cellRenderer.setForeground(fg);
		}
		else{
			bg = context.settings.getColor("Even Background");
			fg = context.settings.getColor("Even Foreground");
			cellRenderer.setBackground(bg);
			cellRenderer.setForeground(fg);
		}		
		// With spacing off, the text colours replace the alternating ones. Columns 3 and 4 then
		// show the "Higher value" colour on row 1 and the "Lower value" colour on every other row.
		if(!(Boolean)context.settings.getValue("Inter cell spacing")){
			
			bg = context.settings.getColor("Text Background"); 
			fg = context.settings.getColor("Text Foreground");
			cellRenderer.setBackground(bg);
			cellRenderer.setForeground(fg);
			if(col==3||col==4){
				if(row==1){
					fg = context.settings.getColor("Higher value");
					cellRenderer.setForeground(fg);
				}
				else{
					fg = context.settings.getColor("Lower value");
					cellRenderer.setForeground(fg);
				}
			}
		}
		return(cellRenderer);
	}
	
	/**
	 * Gets the font for this table
	 */
	@Override
	public Font getFont()
	{
		int iSize;
		Font F = null;
		// A missing or wrongly typed setting makes a cast fail. In that case the font falls back
		// to the plain default at size 12.
		try
		{
			iSize = (Integer)context.settings.getValue("Font Size");
			F = FontFactory.getDefaultFontByStyle(((Boolean)context.settings.getValue("Bold") ? FontStyle.STYLE_BOLD:FontStyle.STYLE_PLAIN));
			F = FontFactory.deriveFontBySize(F,iSize);
		} catch(Throwable T) {
			F = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN),(float)12);
		}
		return(F);
	}
	
	/**
	 * Updates the look and feel of the table
	 */
	public synchronized void updateLayout()
	{
		// The row height is the font size plus 3, and the header is 3 more. For a 12-point font,
		// rows are 15 and the header is 18.
		this.setRowHeight(this.getFont().getSize() + 3);
		this.getTableHeader().setFont(this.getFont());
		this.getTableHeader().setPreferredSize(new Dimension(this.getWidth(),this.getRowHeight() + 3));
		this.repaint();
	}
	
	
}
