/*
 * Defines a theme configuration with five named color properties. They are created with fixed
 * defaults, recomputed from a background color in onColorsChanged, and written back as the default
 * chart settings by save. The property names must match those read in
 * ForwardCurveSettings.applyToTheme, where "Values Color" corresponds to ColorKey.FOREGROUND.
 */
package CVS.forwardcurve;

import CVS.ComponentsV2.ThemeColors;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;

import java.awt.Color;

public class ForwardCurveTheme extends ModuleConfig {
	
	public ForwardCurveTheme(String name) {
		super(name);
	}
	
	@Override
	protected PropertyContainer createSettings() {
		PropertyGroup settings = new PropertyGroup();
		PropertyFactory factory = PropertyFactory.getInstance();
		
		// Each property is registered by visiting it with the group's change listener, and the
		// group's model is what gets returned.
		PropertyVisitor listener = settings.getChangeListener();
		listener.visit(factory.colorProperty("Background Color", Color.WHITE));
		listener.visit(factory.colorProperty("Grid Color", Color.LIGHT_GRAY));
		listener.visit(factory.colorProperty("Scroll Color", Color.BLACK));
		listener.visit(factory.colorProperty("Scale Color", Color.RED));
		listener.visit(factory.colorProperty("Values Color", Color.BLACK));
		
		PropertyContainer model = settings.getModel();
		setDefaults(model);
		
		return model;
	}
	
	private void setDefaults(PropertyContainer settings) {
		settings.getProperty("Background Color").setValue(Color.WHITE);

		settings.getProperty("Grid Color").setValue(Color.LIGHT_GRAY);

		settings.getProperty("Scroll Color").setValue(Color.BLACK);

		settings.getProperty("Scale Color").setValue(Color.RED);

		settings.getProperty("Values Color").setValue(Color.BLACK);
	}
	
	@Override
	public void save() {
		// Starts from constructor defaults, so the saved default file gets the hardcoded tooltip
		// colors and integer options, including font size 12, not previously stored values.
		ForwardCurveSettings defaultSettings = new ForwardCurveSettings();
		
		defaultSettings.setColor(ColorKey.BACKGROUND, (Color)getSetting("Background Color").getValue());
		defaultSettings.setColor(ColorKey.FOREGROUND, (Color)getSetting("Values Color").getValue());
		defaultSettings.setColor(ColorKey.GRID, (Color)getSetting("Grid Color").getValue());
		defaultSettings.setColor(ColorKey.SCALE, (Color)getSetting("Scale Color").getValue());
		defaultSettings.setColor(ColorKey.SCROLL, (Color)getSetting("Scroll Color").getValue());
		
		ForwardCurveSettings.saveDefault(defaultSettings);
	}
	
	@Override
	protected void onColorsChanged(Color background, boolean rgb, boolean light) {
		// Grid and values colors are derived from the background. The scroll color is the
		// background's inverse, adjusted when it is too similar to the background.
		Color grid = ThemeColors.computeGridColor(background);
		Color scrollColor = ColorUtil.invert(background);
		if (ColorUtil.isTooSimilar(scrollColor, background))
			scrollColor = ColorUtils.adjustForBackground(scrollColor);
		Color values = ColorUtils.getAdjustedColor(background, null, rgb);
		
		// Scale stays red: a brightness-adjusted red on a light background and a darkened red on a
		// dark one.
		Color scale = !ColorUtil.isDark(background) ? ColorUtils.adjustBrightness(Color.RED) : ColorUtils.darken(Color.RED);;
		
		getSetting("Background Color").setValue(background);
		getSetting("Grid Color").setValue(grid);
		getSetting("Scale Color").setValue(scale);
		getSetting("Scroll Color").setValue(scrollColor);
		getSetting("Values Color").setValue(values);
	}
}
