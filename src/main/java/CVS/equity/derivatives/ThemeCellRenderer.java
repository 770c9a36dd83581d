/*
 * Colours the cells of the sample options chain from a ModuleConfig. Each cell is first prepared
 * by one shared DefaultTableCellRenderer and then recoloured by its row and column. Strike cells
 * turn green on call rows and red on put rows. Net change cells get green or red text by sign on
 * the theme background. Every other cell takes the theme background and foreground, and is bold on
 * the section rows.
 */
package CVS.equity.derivatives;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.equity.derivatives.table.HighlightCellRenderer;
import CVS.properties.Property;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ThemeCellRenderer implements TableCellRenderer {

	ModuleConfig module;
	private static final DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

	public ThemeCellRenderer(ModuleConfig module) {
		this.module = module;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {

		try {
			// DefaultTableCellRenderer resets the font from the table on each call, so the bold
			// set on section rows does not carry over to the next cell drawn with the same shared
			// component.
			Component component = defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (isCallCell(row,column)) {
				component.setBackground(HighlightCellRenderer.GREEN);
				component.setForeground(Color.WHITE);
			} else if (isPutCell(row,column)) {
				component.setBackground(HighlightCellRenderer.RED);
				component.setForeground(Color.WHITE);
				
			} else if (isPriceChangeCell(row, column)) {
			    
			    // Example: "0.055" gives green text and "-0.040" red; a value of zero also falls
			    // to red.
			    double number = Double.parseDouble((String)value);
			    component.setBackground((Color)this.module.getSetting("background color").getValue());
			    if (number > 0) {
			    	component.setForeground(HighlightCellRenderer.GREEN);
			    } else {
			    	component.setForeground(HighlightCellRenderer.RED);
			    }
				
			    
			} else {
				
				Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
				
				Property setting = this.module.getSetting("background color");
				Color background = (Color)setting.getValue();
				
				// The key "foregrounf color" must match the one ThemeModule registers.
				setting = this.module.getSetting("foregrounf color");
				Color foreground = (Color)setting.getValue();
				
				component.setBackground(background);
				component.setForeground(foreground);
				
				if (isSectionBoundary(row)) {
					component.setFont(f);
				}
				
			}

			return component;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "EQT - Theme Preview - Get cell renderer");
		}		
		return null;
	}

	private boolean isCallCell(int row, int column) {
		return column == 0 && row > 0 && row < 4;
	}

	private boolean isPutCell(int row, int column) {
		return column == 0 && row > 4;
	}
	
	private boolean isSectionBoundary(int row) {
		return row == 0 || row == 4;
	}

	private boolean isPriceChangeCell(int row, int column) {
		return column == 4 && row != 0 && row != 4;
	}

}
