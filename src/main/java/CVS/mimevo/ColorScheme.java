/*
 * Defines the spread matrix color theme. createSettings registers twelve named color properties
 * with their defaults. onColorsChanged derives a foreground from a chosen base color and rewrites
 * all twelve through applyTheme. Each cell area gets the base color shifted by a different number
 * of darken or brightness steps, so the areas stay apart. save merges these colors into the stored
 * default MimeVoSettings.
 */
package CVS.mimevo;

import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;

import java.awt.Color;

public class ColorScheme extends ModuleConfig {

	public ColorScheme(String defaultTheme) {
		super(defaultTheme);
	}

	@Override
	protected PropertyContainer createSettings() {
		PropertyGroup root = new PropertyGroup();
		PropertyFactory factory = PropertyFactory.getInstance();
		// Each visit hands one color property to the group's change listener; getModel then
		// returns the container built from them.
		PropertyVisitor visitor = root.getChangeListener();
		visitor.visit(factory.colorProperty("Ask Background", 
				new Color(230, 185, 184)));
		visitor.visit(factory.colorProperty("Bid Background", 
				new Color(215, 228, 189)));
		visitor.visit(factory.colorProperty("Last Background",
				new Color(220, 230, 242)));
		visitor.visit(factory.colorProperty("Volume Background", 
				new Color(255,255,255)));
		visitor.visit(factory.colorProperty("Months Background",
				Color.WHITE));

		visitor.visit(factory.colorProperty("Ask Foreground",
				Color.BLACK));
		visitor.visit(factory.colorProperty("Bid Foreground",
				Color.BLACK));
		visitor.visit(factory.colorProperty("Last Foreground",
				Color.BLACK));
		visitor.visit(factory.colorProperty("Volume Foreground",
				Color.BLACK));
		visitor.visit(factory.colorProperty("Months Foreground",
				Color.BLACK));

		visitor.visit(factory.colorProperty("Death Space",
				new Color(255,225,172)));
		visitor.visit(factory.colorProperty("Ruler Highlight",
                new Color(255,255,153)));
		return root.getModel();
	}

	@Override
	public void save() {
		// Starts from the stored default and copies this theme's properties into it before saving,
		// so the theme is persisted as part of the default MimeVoSettings.
		MimeVoSettings settings = MimeVoSettings.loadDefault();
		settings.getSettings().copyFrom(this.getSettings());
		MimeVoSettings.saveDefault(settings);
	}

	@Override
	protected void onColorsChanged(Color paramColor, boolean darkMode, boolean darkModeHighContrast) {
		// The foreground comes from the base color and the dark-mode flag only.
		Color d = ColorUtils.getAdjustedColor(paramColor, 
				null, darkMode);
		this.applyTheme(paramColor, d, darkMode);
	}

	private void applyTheme(Color background, Color foreground, boolean darkMode) {
		/* Months background and foreground colors */
        this.getSetting("Months Background").setValue(background);
        this.getSetting("Months Foreground").setValue(foreground);
        /* Ask background and foreground colors */
        Color ba = (Color) this.getSetting("Ask Background").getValue();
        // Color.equals compares the full RGB and alpha value, so only opaque pure white keeps the
        // stored shades; for a white base every area background stays as it was and only the
        // foregrounds and Months Background change.
        if (!background.equals(Color.white)) {
        	// Ask is darkened twice from the base, one step more than Bid, so the two sides keep
        	// different shades.
        	ba = ColorUtils.darken(background);
        	ba = ColorUtils.darken(ba);
        } 
        this.getSetting("Ask Background").setValue(ba);
        this.getSetting("Ask Foreground").setValue(foreground);
        /* Bid background and foreground colors */
        Color bb = (Color) this.getSetting("Bid Background").getValue();
        if (!background.equals(Color.white)) {
        	bb = ColorUtils.darken(background);
        } 
        this.getSetting("Bid Background").setValue(bb);
        this.getSetting("Bid Foreground").setValue(foreground);
        /* Last price background and foreground colors */
        ba = (Color) this.getSetting("Last Background").getValue();
        if (!background.equals(Color.white)) {
            // Last and Volume go the other way, with two and three brightness steps from the base.
            ba = ColorUtils.adjustBrightness(background);
            ba = ColorUtils.adjustBrightness(ba);
        } 
        this.getSetting("Last Background").setValue(ba);
        this.getSetting("Last Foreground").setValue(foreground);
        
        /* Volume background and foreground colors */
        ba = (Color) this.getSetting("Volume Background").getValue();
        if(!background.equals(Color.white)) {        	
        	ba = ColorUtils.adjustBrightness(background);
        	ba = ColorUtils.adjustBrightness(ba);
        	ba = ColorUtils.adjustBrightness(ba);
        }
        
        this.getSetting("Volume Background").setValue(ba);
        this.getSetting("Volume Foreground").setValue(foreground);
        Color st;
        // Ruler Highlight must contrast with the base. Black maps to gray and white keeps the
        // current value. Any other color is stepped brighter while it tests dark, or darker while
        // it tests light, until ColorUtil.isDark flips.
        if (background.equals(Color.black)) {
			st = Color.gray;
		} else if (background.equals(Color.white)) {
			st = (Color) this.getSetting("Ruler Highlight").getValue();
		} else {
			st = background;
			if(ColorUtil.isDark(st)) {
				while(ColorUtil.isDark(st)) {
					st = ColorUtils.adjustBrightness(st);
				}
			} else {
				while(!ColorUtil.isDark(st)) {
					st = ColorUtils.darken(st);
				}
			}
		}
        this.getSetting("Ruler Highlight").setValue(st);
        
		// Death Space defaults to two AWT brighter() steps of the base. White keeps the stored
		// value. Black, which brighter() would leave nearly black, uses a brightened light gray
		// instead.
		Color ds = background.brighter().brighter();
		if(background.equals(Color.white)) {
			ds = (Color) this.getSetting("Death Space").getValue();			
		} else if(background.equals(Color.black)) {
			ds = ColorUtils.adjustBrightness(Color.lightGray);
		} 
		this.getSetting("Death Space").setValue(ds);
	}
}
