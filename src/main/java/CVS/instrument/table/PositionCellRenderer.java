/*
 * Supplies the styling hooks of the base cell renderer for the position table. Every cell gets a
 * fixed light grey background and black text. Group rows whose change flag is set use a bold font,
 * and in the Instrument column group rows show an icon that reflects their expanded state. The
 * static iconBounds gives the rectangle of that icon for a nesting depth.
 */
package CVS.instrument.table;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JTable;

class PositionCellRenderer extends BaseCellRenderer
	{	
	/**
	 * Bold font used only for change-enabled groups; all other cells use the base renderer's font.
	 */
	private Font			boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
	private Color			backgroundColor = new Color(245,245,245);
	private Color			textColor = Color.BLACK;
	
	// bounds of the expand/collapse icon, indented by depth
	static Rectangle iconBounds(Rectangle cellBounds, int depth)
		{
		// Each depth level moves the icon right by 20 pixels. Example: cell at x=0, y=20, height
		// 20, depth 2 gives x=40, y=25 and a 10 by 10 square.
		int diameter = 10;
		int indent = diameter + 10;
		int x = cellBounds.x + depth * indent;
		int y = cellBounds.y + (cellBounds.height - diameter)/2;
		return new Rectangle(x, y, diameter, diameter);	
		}
	
	public PositionCellRenderer()
		{ super(); }
	
	@Override
	public void resetState()
		{
		// nothing to reset
		}
	
	private Icon expandIcon()
		{ return IconLoader.loadIcon("Tree expand"); }
	
	private Icon collapseIcon()
		{ return IconLoader.loadIcon("Tree collapse"); }
		
	//========================================
	// Table renderer overrides
	
	// TableCellRenderer interface
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isFocused, boolean hasFocus, int row, int column)
		{
		// Passes straight through to the base renderer, which calls the hooks below.
		return super.getTableCellRendererComponent(table, value, isFocused, hasFocus, row, column);
		}
		
	// concrete implementation of render API of the base renderer	
    @Override
    protected Color getBackground(PositionTableModel model, int row, int column)
    	{
    	return backgroundColor;
    	}
    
    @Override
    protected Color getForeground(PositionTableModel model, int row, int column)
    	{
    	return textColor;
    	}
    
    // return a bold font for change enabled groups
    @Override
    protected Font getFont(PositionTableModel model, int row, int column)
    	{
    	Font font = null;
		PositionRow entry = model.getRow(row);
		if (entry != null && entry instanceof InstrumentGroup)
			{
			InstrumentGroup group = (InstrumentGroup) entry;
			if (group.isChangeEnabled())
				{
				font = boldFont;
				}
			}
		
		// Leaf rows and groups without the change flag use the base font.
		if (font == null)
			{
			font = super.getFont(model, row, column);
			}
		return font;
    	}
	    
    @Override
    protected Icon getIcon(PositionTableModel model, int row, int column)
   		{
    	Icon icon = null;
   		Object columnId = model.getColumnId(column);
   		// Only the Instrument column of group rows gets an icon. An expanded group shows the
   		// collapse icon and a collapsed group shows the expand icon.
   		if (columnId == "Instrument")
   			{
   			PositionRow entry = model.getRow(row);
    		if (entry != null && entry instanceof InstrumentGroup)
    			{	
    			InstrumentGroup group = (InstrumentGroup) entry;
				icon = group.isExpanded()? collapseIcon(): expandIcon();	
    			}
   			}
   		return icon;
   		}
    
    @Override
    protected boolean isIndentEnabled(PositionTableModel model, int row, int column)
		{
		boolean indented = false;
		Object columnId = model.getColumnId(column);
		// The Instrument column turns off the base indent here.
		if (columnId == "Instrument")
			{
			// handled by getIcon override
			indented = false;
			}
		else
			{
			// Every other column keeps the base renderer's indent rule.
			indented = super.isIndentEnabled(model, row, column);
			}
		return indented;
		}
	}
