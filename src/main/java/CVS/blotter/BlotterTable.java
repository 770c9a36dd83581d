/*
 * A read-only JTable for the blotter preview. One shared DefaultTableCellRenderer is recolored on
 * every getCellRenderer call from the owning panel's ModuleConfig, alternating odd and even
 * colors. The font comes from FontFactory, with plain Arial 12 as the fallback, and
 * updateRowHeight keeps row height and header font in step with it.
 */
package CVS.blotter;

import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Sample table rendering the blotter preview.
 */

public class BlotterTable extends JTable {
	
	/**
	 * One renderer serves every cell, so its colors hold only for the cell that getCellRenderer
	 * has just prepared.
	 */
	private DefaultTableCellRenderer renderer;	
        final BlotterPanel panel;

	public BlotterTable(BlotterPanel panel, Object[][] rowData, Object[] colNames) {
            
            super(rowData, colNames);
            
            this.panel = Objects.requireNonNull(panel);
            // Columns start at fixed widths and cannot be resized or reordered by the user.
            this.setAutoResizeMode(AUTO_RESIZE_OFF);
            
            for(int i=0; i<getColumnCount(); i++)
                this.getColumnModel().getColumn(i).setResizable(false);
            renderer = new DefaultTableCellRenderer();
            this.setRowSelectionAllowed(false);
            getTableHeader().setReorderingAllowed(false);
            // Sizing rows here makes the first paint match the font.
            updateRowHeight();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
	}
		
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
            
            final ModuleConfig config = panel.getConfig();
            
            // Shifting right then left clears the lowest bit, so the comparison is true only for
            // odd rows: row 5 becomes 4 (odd), row 4 stays 4 (even).
            if((row >> 1) << 1 != row) {
                // The casts assume these settings hold Color values.
                Color backGr = (Color)config.getSetting("Odd cell background").getValue();
                Color foreGr = (Color)config.getSetting("Odd cell foreground").getValue();
                
                renderer.setBackground(backGr);
                renderer.setForeground(foreGr);
            } else {
                Color backGr = (Color)config.getSetting("Even cell background").getValue();
                Color foreGr = (Color)config.getSetting("Even cell foreground").getValue();
                
                renderer.setBackground(backGr);
                renderer.setForeground(foreGr);
            }
            
            return renderer;
	}
	
	@Override
	public Font getFont() {
		try {
			// Any failure getting the default plain font falls back to plain Arial at 12 points.
			return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		} catch (Throwable e) {
			return FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
                }
	}
	
	public void updateRowHeight() {
            // Row height is the font size plus 3 pixels, so a 12-point font gives 15-pixel rows.
            setRowHeight(getFont().getSize()+3);
            getTableHeader().setFont(getFont());		
            repaint();
	}
}
