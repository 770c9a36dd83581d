/*
 * Theme settings for the equity derivatives module, holding two colour properties: "background
 * color" (white by default) and "foregrounf color" (black by default). onColorsChanged sets both
 * from one chosen colour. save and saveToSettings copy them into EquityDerivativesSettings under
 * the keys "background_color" and "foreground_color". getColor and setColor report failures
 * instead of throwing, and getColor yields null for a missing setting.
 */
package CVS.equity.derivatives;

import CVS.equity.derivatives.settings.EquityDerivativesSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class ThemeModule extends ModuleConfig{

	@Override
	protected PropertyContainer createSettings() {
			
		// model for user visible settings	
		PropertyGroup propertyGroup = new PropertyGroup();
		
		PropertyFactory factory = PropertyFactory.getInstance();
		PropertyVisitor visitor = propertyGroup.getChangeListener();
			
		// adds the color properties
		visitor.visit(factory.colorProperty("background color", Color.WHITE));
		visitor.visit(factory.colorProperty("foregrounf color", Color.BLACK));
		
		return propertyGroup.getModel();	
	}
	
	public ThemeModule(String name) {
		super(name);		
	}
	
	
	@Override
	public void save() {
		
		// loads the default settings
		EquityDerivativesSettings settings = new EquityDerivativesSettings();
		// Defaults are loaded first, so every other stored setting keeps its default value and
		// only the two colours are replaced before saveDefaults writes them back.
		settings.loadDefaults();
		// updates loaded settings
		PropertyContainer model = settings.getPropertyStore().getProperties();
		model.getProperty("background_color").setValue(getColor("background color"));
		model.getProperty("foreground_color").setValue(getColor("foregrounf color"));
		settings.saveDefaults();		
	}

	protected Color getColor(String name) {
		
		Color color = null;
		
		try {
			Property setting = getSetting(name);
			if (setting != null) {
				color = (Color) setting.getValue();					
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "EQT Module Theme - Get color");
		}
		
		return color;
	}
	
	protected void setColor(String name, Color color) {
		
		try {
			Property setting = getSetting(name);
			if (setting != null) {
				setting.setValue(color);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "EQT Module Theme - Set color");
		}
	}


	@Override
	protected void onColorsChanged(Color custom, boolean dark, boolean light) {
		
		// The foreground is derived from the custom background colour, with the dark flag passed
		// on to ColorUtils.
		Color computedForeground = ColorUtils.getAdjustedColor(custom, null, dark);
		setColor("background color", custom);
		setColor("foregrounf color", computedForeground);
	}
	
	/**
	 * Unlike save, this only writes the two colours into the given settings and does not store
	 * them.
	 */
	public void saveToSettings(EquityDerivativesSettings settings) {
		
		try {
			PropertyContainer model = settings.getPropertyStore().getProperties();
			
			model.getProperty("background_color").setValue(getColor("background color"));
			model.getProperty("foreground_color").setValue(getColor("foregrounf color"));
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "EQT Module Theme - Save to settings");
		}
	}
}
