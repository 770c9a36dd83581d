/*
 * Holds the five theme colors for the strategy table (background and foreground for even and odd
 * rows, plus the grid color) as named properties with defaults. onColorsChanged derives all five
 * from one background color. The foreground setters recompute text color with the reverse flag
 * kept from that call. save writes the colors into fresh UdsSettings and stores them as the
 * default, while saveTo copies them into settings the caller supplies.
 */
package CVS.rfq.table;

import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.model.TableSettings;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class UdsTheme extends ModuleConfig {

	/**
	 * Stays false until onColorsChanged runs; setEvenForeground and setOddForeground then reuse
	 * it.
	 */
	private boolean reverseRows;
	
	public UdsTheme(String name) {
		super(name);
	}

	@Override
	protected PropertyContainer createSettings() {
		PropertyGroup gr = new PropertyGroup();
		PropertyFactory fac = PropertyFactory.getInstance();
		
		PropertyVisitor or = gr.getChangeListener();
		
		or.visit(fac.colorProperty("Even rows Background", new Color(242,242,242)));
		or.visit(fac.colorProperty("Even rows Foreground", Color.BLACK));
		or.visit(fac.colorProperty("Odd rows Background", Color.WHITE));
		or.visit(fac.colorProperty("Odd rows Foreground", Color.BLACK));
		
		// The default grid color is computed against the same white and light gray used as the odd
		// and even row backgrounds.
		or.visit(fac.colorProperty("Table grid Color", 
				ThemeColors.computeGridColorAgainst(Color.WHITE, 
						new Color(242,242,242))));
		
		return gr.getModel();
	}

	@Override
	public void save() {
		UdsSettings pg = new UdsSettings();
		TableSettings s = pg.getColumnModel();
		s.setSetting("even background", getSetting("Even rows Background").getValue());
		s.setSetting("evan foreground", getSetting("Even rows Foreground").getValue());
		s.setSetting("odd background", getSetting("Odd rows Background").getValue());
		s.setSetting("odd foreground", getSetting("Odd rows Foreground").getValue());
		pg.setGridColor((Color) getSetting("Table grid Color").getValue());
		
		UdsSettings.saveDefault(pg);
	}

	
	protected void setEvenForeground(Color c) {
		Color fc = ColorUtils.getAdjustedColor(c, null, reverseRows);
		getSetting("Even rows Foreground").setValue(fc);
	}
	
	protected void setOddForeground(Color c) {
		Color fc = ColorUtils.getAdjustedColor(c, null, reverseRows);
		getSetting("Odd rows Foreground").setValue(fc);
	}
	
	@Override
	protected void onColorsChanged(Color bgColor, boolean reverse, boolean darken) {
		
		this.reverseRows = reverse;
		
		Color bgColorEvp = bgColor;
		
		// Odd rows keep bgColor and even rows take a darkened copy only when darken is set;
		// otherwise both backgrounds are equal, and one foreground serves both kinds of row.
		if(darken)
			bgColorEvp = ColorUtils.darken(bgColor);
		
		Color foregroundColor = ColorUtils.getAdjustedColor(bgColor, null, reverse);
		Color grid = ThemeColors.computeGridColorAgainst(bgColor, bgColorEvp);

		getSetting("Odd rows Background").setValue(bgColor);
		getSetting("Even rows Background").setValue(bgColorEvp);
		getSetting("Even rows Foreground").setValue(foregroundColor);
		getSetting("Odd rows Foreground").setValue(foregroundColor);
		getSetting("Table grid Color").setValue(grid);
	}

	public void saveTo(UdsSettings pg) {
		try {
			TableSettings s = pg.getColumnModel();
			
			s.setSetting("even background", getSetting("Even rows Background").getValue());
			s.setSetting("evan foreground", getSetting("Even rows Foreground").getValue());
			s.setSetting("odd background", getSetting("Odd rows Background").getValue());
			s.setSetting("odd foreground", getSetting("Odd rows Foreground").getValue());
			
			pg.setGridColor((Color) getSetting("Table grid Color").getValue());
		} catch (Throwable t) {
			// A failure, such as a ClassCastException from a non-Color grid value, is reported and
			// ends the copy instead of being thrown.
			ErrorReporter.report(t, getClass(), "CVSUDSModuleTheme.saveTo() - ");
		}
	}

}
