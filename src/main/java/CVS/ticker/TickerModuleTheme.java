/*
 * Holds the ticker's theme settings (four colours and a data-view choice) in a property group and
 * keeps them in step with the app's base colour. When the colours change, onColorsChanged stores
 * the monochrome flag and calls applyColorScheme, which derives the text, higher and lower colours
 * from the base; only then is the background set. save and saveTo copy the same five settings onto
 * the differently named keys of a TickerSettings model, and save then persists that model through
 * TickerSettings2.
 */
package CVS.ticker;

import CVS.AppVersion;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyVisitor;
import CVS.themes.ModuleConfig;
import CVS.themes.ColorUtils;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class TickerModuleTheme extends ModuleConfig {

	/**
	 * Set by onColorsChanged and read by applyColorScheme, so it must be assigned before the
	 * scheme is derived; it is false until the first colour change.
	 */
	private boolean monochrome;

	public TickerModuleTheme(String theme_id) {
		super(theme_id);
	}

	@Override
	protected PropertyContainer createSettings() {
		PropertyGroup ps = new PropertyGroup();
		PropertyFactory factory = PropertyFactory.getInstance();
		PropertyVisitor visitor = ps.getChangeListener();
		
		// Qt-based builds default to a darker red and a blue for the value colours; other builds
		// use pure red and a green.
		if (AppVersion.isQtBased()) {
			visitor.visit(factory.colorProperty("background color", Color.WHITE));
			visitor.visit(factory.colorProperty("text color", Color.BLACK));
			visitor.visit(factory.colorProperty("lower value color", new Color(153, 0, 0)));
			visitor.visit(factory.colorProperty("higher value color", new Color(0, 102, 204)));
			visitor.visit(factory.stringProperty("Data views", "Detailed"));
		} else {
			visitor.visit(factory.colorProperty("background color", Color.WHITE));
			visitor.visit(factory.colorProperty("text color", Color.BLACK));
			visitor.visit(factory.colorProperty("lower value color", Color.RED));
			visitor.visit(factory.colorProperty("higher value color", new Color(0, 165, 0)));
			visitor.visit(factory.stringProperty("Data views", "Detailed"));
		}
		
		return ps.getModel();
	}

	/**
	 * Derives the text colour from the base. It then starts from fixed green and red and replaces
	 * each with a contrast colour only when ColorUtil.isDistinctFrom reports a difference from the
	 * base. The background setting is not touched here, and the editor calls this directly when
	 * its background property changes.
	 */
	protected void applyColorScheme(Color base) {
		Color fore = ColorUtils.getAdjustedColor(base, null, monochrome);
		Color higher = new Color(0, 165, 0);
		if (ColorUtil.isDistinctFrom(higher, base)) {
			higher = ColorUtil.getContrastColor(base, higher);
		}
		Color lower = Color.RED;
		if (ColorUtil.isDistinctFrom(lower, base)) {
			lower = ColorUtil.getContrastColor(base, lower);
		}
		getSetting("text color").setValue(fore);
		getSetting("higher value color").setValue(higher);
		getSetting("lower value color").setValue(lower);
	}
	
	
	@Override
	protected void onColorsChanged(Color base, boolean monochrome,
			boolean override_theme) {
		// Stored first because applyColorScheme reads it when it computes the text colour.
		this.monochrome = monochrome;
		applyColorScheme(base);
		getSetting("background color").setValue(base);
	}

	@Override
	public void save() {
		// A fresh TickerSettings starts from its own defaults, so settings not copied below, such
		// as the font sizes, are saved at their default values.
		TickerSettings ts = new TickerSettings();
		PropertyContainer properties = ts.getProperties().getModel();
		properties.getProperty("Background").setValue(getSetting("background color").getValue());
		properties.getProperty("Foreground").setValue(getSetting("text color").getValue());
		properties.getProperty("Lower Value").setValue(getSetting("lower value color").getValue());
		properties.getProperty("Higher Value").setValue(getSetting("higher value color").getValue());
		properties.getProperty("Data views").setValue(getSetting("Data views").getValue());
		// The XML state of the filled model is wrapped in a TickerSettings2 and persisted through
		// its static save.
		TickerSettings2 ots = new TickerSettings2(ts.saveState());
		TickerSettings2.save(ots);
	}

	/**
	 * Writes the same five values into a container the caller supplies. Any failure is caught and
	 * sent to ErrorReporter, so values set before the failure stay in place.
	 */
	public void saveTo(PropertyContainer properties) {
		try {
			properties.getProperty("Background").setValue(getSetting("background color").getValue());
			properties.getProperty("Foreground").setValue(getSetting("text color").getValue());
			properties.getProperty("Lower Value").setValue(getSetting("lower value color").getValue());
			properties.getProperty("Higher Value").setValue(getSetting("higher value color").getValue());
			properties.getProperty("Data views").setValue(getSetting("Data views").getValue());
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "CVSTickerModuleTheme.saveTo() - ");
		}
	}
}
