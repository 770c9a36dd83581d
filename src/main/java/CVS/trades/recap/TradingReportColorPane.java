/*
 * A ModuleConfig with two colour properties, background and foreground, whose defaults are white
 * and black. onColorsChanged sets the background and derives the foreground from it with
 * ColorUtils. save writes both colours into the default InstrumentSettings, and applySettings
 * writes them into a given LookSettings. lookupColor returns null for a missing property.
 */
package CVS.trades.recap;

import CVS.instrument.look.InstrumentSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.q.H.look.LookSettings;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;

import java.awt.Color;

public class TradingReportColorPane extends ModuleConfig {

	public TradingReportColorPane(String id) {
		super(id);
	}

	@Override
	protected PropertyContainer createSettings() {
		var group = new PropertyGroup();
		PropertyFactory factory = PropertyFactory.getInstance();
		PropertyVisitor listener = group.getChangeListener();
		listener.visit(factory.colorProperty("background", Color.WHITE));
		listener.visit(factory.colorProperty("foreground", Color.BLACK));
		return group.getModel();
	}

	@Override
	public void save() {
		InstrumentSettings settings = new InstrumentSettings();
		InstrumentSettings.loadDefault(settings);
		PropertyContainer values = settings.getLook().getSettings();
		values.getProperty("background").setValue(lookupColor("background"));
		values.getProperty("foreground").setValue(lookupColor("foreground"));
		InstrumentSettings.saveDefault(settings);
	}

	@Override
	protected void onColorsChanged(Color backColor, boolean defaultColor, boolean selected) {
		// The foreground is computed from the new background with no explicit foreground passed
		// in, so the pair follows whatever background is chosen.
		Color foreColor = ColorUtils.getAdjustedColor(backColor, null, defaultColor);
		getSetting("background").setValue(backColor);
		getSetting("foreground").setValue(foreColor);
	}

	public void applySettings(LookSettings settings) {
		PropertyContainer values = settings.getValues();
		values.getProperty("background").setValue(lookupColor("background"));
		values.getProperty("foreground").setValue(lookupColor("foreground"));
	}

	/**
	 * Returns null when the property is absent, and that null is then written into the target
	 * settings.
	 */
	protected Color lookupColor(String name) {
		Color color = null;
		Property value = getSetting(name);
		if (value != null) {
			color = (Color) value.getValue();
		}
		return color;
	}


}
