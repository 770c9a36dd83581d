/*
 * Holds the monitor's theme colors as a property group: row backgrounds and foregrounds, two
 * matched-set tints and a grid color. createSettings seeds the defaults, and save copies the
 * current values into a fresh table-settings object and stores it as the default. onColorsChanged
 * rederives the row and grid colors from a new background, then blends both matched-set tints
 * toward it. Each method looks values up by the names given in createSettings, so renaming a
 * property there needs the same change at every getSetting call.
 */
package CVS.contra.orders;

import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.model.TableSettings;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;

import java.awt.Color;

/**
 * Theme settings for the contra orders monitor.
 */
public class ContraOrderTheme extends ModuleConfig {
	public ContraOrderTheme(String rtti) {
		super(rtti);
	}

	@Override
	protected PropertyContainer createSettings() {
		PropertyGroup group = new PropertyGroup();
		PropertyFactory factory = PropertyFactory.getInstance();
		PropertyVisitor setter = group.getChangeListener();

		// Even rows default to a light grey (242, 242, 242) so they stand apart from the white odd
		// rows.
		setter.visit(factory.colorProperty("Even rows Background", new Color(242, 242, 242)));

		setter.visit(factory.colorProperty("Even rows Foreground", Color.BLACK));

		setter.visit(factory.colorProperty("Odd rows Background", Color.WHITE));

		setter.visit(factory.colorProperty("Odd rows Foreground", Color.BLACK));
		
		setter.visit(factory.colorProperty("Odd Matched Set Color", new Color(255,255,222))); // light yellow 

		setter.visit(factory.colorProperty("Even Matched Set Color", new Color(222,255,222))); // light green	

		// The default grid color is computed against the two default row backgrounds: white and
		// the light grey of the even rows.
		setter.visit(factory.colorProperty("Table Grid Color",
				ThemeColors.computeGridColorAgainst(Color.WHITE, new Color(242, 242, 242))));

		return group.getModel();
	}

	/**
	 * Saves the theme colors as the default settings
	 */
	@Override
	public void save() {
		ContraTableSettings settings = new ContraTableSettings();

		// Values go into the column-width TableSettings of the new settings object, which
		// saveDefault then persists.
		TableSettings colWidths = settings.getColumnWidths();
		colWidths.setSetting("even background", getSetting("Even rows Background").getValue());
		colWidths.setSetting("evan foreground", getSetting("Even rows Foreground").getValue());
		colWidths.setSetting("odd background", getSetting("Odd rows Background").getValue());
		colWidths.setSetting("odd foreground", getSetting("Odd rows Foreground").getValue());
		colWidths.setSetting("Odd Matched Set Color", getSetting("Odd Matched Set Color").getValue());
		colWidths.setSetting("Even Matched Set Color", getSetting("Even Matched Set Color").getValue());
	
		colWidths.setSetting("Table Grid Color", getSetting("Table Grid Color").getValue());
		

		// save the default settings
		ContraTableSettings.saveDefault(settings);
	}

	/**
	 * The new background becomes the odd-row background. Even rows get an adjusted shade only when
	 * adjustBack is set, and otherwise share the same color.
	 */
	@Override
	protected void onColorsChanged(Color bg, boolean adjustFore, boolean adjustBack) {
		// compute foreground
		Color fg = ColorUtils.getAdjustedColor(bg, null, adjustFore);

		// compute even background
		Color evenBack = adjustBack ? ColorUtils.adjustForBackground(bg) : bg;

		// update grid color
		Color gridColor = ThemeColors.computeGridColorAgainst(bg, evenBack);

		// update the odd rows
		getSetting("Odd rows Background").setValue(bg);
		getSetting("Even rows Background").setValue(evenBack);

		// update the foregrounds for both rows
		getSetting("Odd rows Foreground").setValue(fg);
		getSetting("Even rows Foreground").setValue(fg);

		// update the grid color
		getSetting("Table Grid Color").setValue(gridColor);
		
		// Blends the tints currently stored, so each theme change starts from the previous tint
		// rather than from the defaults.
		applyMatchedSetTint(bg);
	}

	private void applyMatchedSetTint(Color bg) {
		//Odd Row
		Color newOddMatchedSetTint = blendColor((Color) getSetting("Odd Matched Set Color").getValue(), bg);
		getSetting("Odd Matched Set Color").setValue(newOddMatchedSetTint);
				
		// Even row 
		Color newEvenMatchedSetTint = blendColor((Color) getSetting("Even Matched Set Color").getValue(), bg);
		getSetting("Even Matched Set Color").setValue(newEvenMatchedSetTint);		
	}

	private Color blendColor(Color tint, Color bg) {
		 // A non-white background is blended with a 0.35 weight, and a white one with 1.0.
		 final double DEFAULT_BLEND_PERCENTAGE = .35;
		// a white background uses the full blend weight
		if (!bg.equals(Color.white)) {
			return ColorUtil.blend(tint, bg, DEFAULT_BLEND_PERCENTAGE);
		}
		return ColorUtil.blend(tint, bg, 1.0);
	}
}
