/*
 * Keeps the algo theme's four table colours as named properties and copies them into an
 * AlgoSettings table model. createSettings registers the properties with defaults of white
 * backgrounds and black foregrounds. getColor and setColor reach them by the same name strings
 * that the editor uses. onColorsChanged derives all four colours from one base colour. saveTheme
 * writes them, plus a grid colour computed from the two backgrounds, into the table settings.
 */
package CVS.algo.ui;

import CVS.ComponentsV2.ColorUtils;
import CVS.ComponentsV2.ThemeColors;
import CVS.algo.settings.dialog.AlgoSettings;
import CVS.algo.settings.dialog.TableSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class AlgoThemeSettings extends ModuleConfig {

	public AlgoThemeSettings(String themeGroup) {
		super(themeGroup);
	}

	@Override
	protected PropertyContainer createSettings() {
		PropertyGroup root = new PropertyGroup();

		try {

			PropertyFactory f = PropertyFactory.getInstance();
			// Each colour property is handed to the group's change listener as a visitor, and the
			// group's model is what this method returns.
			PropertyVisitor visitor = root.getChangeListener();

			visitor.visit(f.colorProperty("Odd Background Color", Color.WHITE));
			visitor.visit(f.colorProperty("Odd Foreground Color", Color.BLACK));
			visitor.visit(f.colorProperty("Even Background Color", Color.WHITE));
			visitor.visit(f.colorProperty("Even Foreground Color", Color.BLACK));
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO Trading - create the theme properties");
		}

		return root.getModel();
	}

	public Color getColor(String id) {
		// Stays null when the id is unknown, the value is not a Color, or the lookup throws.
		// Callers such as saveTheme pass that null straight on to the table setters.
		Color color = null;

		try {
			Property p = getSetting(id);
			if (p != null) {
				Object temp = p.getValue();
				if (temp != null && temp instanceof Color)
					color = (Color) temp;
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO Trading - fetch the specified color from properties");
		}

		return color;
	}

	public void setColor(String id, Color color) {
		try {
			// An unknown id is ignored without any report.
			Property p = getSetting(id);
			if (p != null)
				p.setValue(color);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO Trading - update the specified color from properties");
		}
	}

	@Override
	public void save() {
		// save always targets the default AlgoSettings. saveTheme can take any instance, which is
		// how AlgoTradingPanel applies the theme to its own settings.
		saveTheme(AlgoSettings.loadDefault());
	}

	public void saveTheme(AlgoSettings settings) {
		try {
			TableSettings tableModel = settings.getTableSettings();

			tableModel.setOddBackground(getColor("Odd Background Color"));
			tableModel.setOddForeground(getColor("Odd Foreground Color"));
			tableModel.setEvenBackground(getColor("Even Background Color"));
			tableModel.setEvenForeground(getColor("Even Foreground Color"));
			// The grid colour is not stored as a property. ThemeColors recomputes it from both
			// background colours on every save.
			tableModel.setGridColor(ThemeColors.computeGridColorAgainst(getColor("Odd Background Color"),
					getColor("Even Background Color")));

		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO Trading - save the theme in the properties");
		}
	}

	@Override
	protected void onColorsChanged(Color color, boolean fore, boolean alternate) {
		try {
			// Even rows always take the base colour. With alternate set, odd rows get a
			// contrast-adjusted variant so the rows stripe; otherwise both match.
			setColor("Even Background Color", color);
			if (alternate) {
				Color odd = ColorUtils.adjustForContrast(color);
				setColor("Odd Background Color", odd);
			} else {
				setColor("Odd Background Color", color);
			}

			// The foreground is chosen from the base colour alone, even when the odd background
			// was adjusted.
			if (ColorUtil.isDark(color)) {
				// Dark background => need light foreground
				setColor("Odd Foreground Color", Color.WHITE);
				setColor("Even Foreground Color", Color.WHITE);
			} else {
				// Light background => keep simple foreground
				setColor("Odd Foreground Color", Color.BLACK);
				setColor("Even Foreground Color", Color.BLACK);
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO Trading - set the base color to theme");
		}
	}
}
