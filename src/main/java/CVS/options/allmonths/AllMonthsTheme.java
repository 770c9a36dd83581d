/*
 * Holds the colors of the all-months options theme as named settings and keeps them in step with
 * the stored options. createSettings defines twelve color settings and one highlight switch with
 * light defaults. onColorsChanged derives all twelve colors from one base color, while the
 * protected helpers recompute single dependent colors when the settings panel edits a background.
 * save and saveTo copy the thirteen values into a property container by name, and loadFromElement
 * copies colors from another theme. The dark field is written only by onColorsChanged and read by
 * the two foreground helpers, so they use false until that method has run.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.ThemeColors;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class AllMonthsTheme extends ModuleConfig {

	/**
	 * Last value of the apply flag passed to onColorsChanged. It stays false until that method
	 * runs.
	 */
	private boolean dark;
	public AllMonthsTheme(String id) {
		super(id);
	}

	@Override
	protected PropertyContainer createSettings() {

		final PropertyGroup propertyGroup = new PropertyGroup();

		final PropertyFactory propertyFactory = PropertyFactory.getInstance();
		// Each property is registered through the group's change listener visitor, and the model
		// returned at the end holds all of them.
		final PropertyVisitor propertyVisitor = propertyGroup.getChangeListener();

		propertyVisitor.visit(propertyFactory.colorProperty(
			"Header Title Background",
			new Color(217, 217, 217)
		));

		propertyVisitor.visit(propertyFactory.colorProperty(
			"Header Title Foreground",
			Color.BLACK
		));

		propertyVisitor.visit(propertyFactory.colorProperty(
			"Header Content Background",
			new Color(242, 242, 242)
		));

		propertyVisitor.visit(propertyFactory.colorProperty(
			"Header Content Foreground",
			Color.BLACK
		));

		propertyVisitor.visit(propertyFactory.colorProperty(
			"Table Content Background",
			Color.WHITE
		));

		propertyVisitor.visit(propertyFactory.colorProperty(
			"Table Content Foreground",
			Color.BLACK
		));

		// The default grid color is derived from the white table background instead of being a
		// fixed value.
		propertyVisitor.visit(propertyFactory.colorProperty(
			"Table Grid Color",
			ThemeColors.computeGridColor(Color.WHITE)
		));

		propertyVisitor.visit(propertyFactory.colorProperty(
			"Net Change Positive Color",
			new Color(0, 165, 0)
		));

		propertyVisitor.visit(propertyFactory.colorProperty(
			"Net Change Negative Color",
			Color.RED
		));

		propertyVisitor.visit(propertyFactory.boolProperty(
			"Enable Highlight",
			Boolean.TRUE
		));

		propertyVisitor.visit(propertyFactory.colorProperty(
			"Highlight Background",
			new Color(255, 255, 153)
		));

		propertyVisitor.visit(propertyFactory.colorProperty(
			"Highlight Foreground",
			Color.BLACK
		));

		propertyVisitor.visit(propertyFactory.colorProperty(
			"Buttons Panel Background",
			Color.RED
		));

		return propertyGroup.getModel();

	}

	@Override
	public void save() {

		// Loads the stored options first so that settings not listed here keep their saved values.
		// It then overwrites the thirteen theme values and saves.
		final ChartSettings settings = new ChartSettings();
		settings.loadAllMonthsOptions();

		final PropertyContainer propertyContainer = settings.getProperties();

		propertyContainer.getProperty("Buttons Panel Background")
			.setValue(getSetting("Buttons Panel Background").getValue());

		propertyContainer.getProperty("Header Content Background")
			.setValue(getSetting("Header Content Background").getValue());

		propertyContainer.getProperty("Header Content Foreground")
			.setValue(getSetting("Header Content Foreground").getValue());

		propertyContainer.getProperty("Header Title Background")
			.setValue(getSetting("Header Title Background").getValue());

		propertyContainer.getProperty("Header Title Foreground")
			.setValue(getSetting("Header Title Foreground").getValue());

		propertyContainer.getProperty("Enable Highlight")
			.setValue(getSetting("Enable Highlight").getValue());

		propertyContainer.getProperty("Highlight Background")
			.setValue(getSetting("Highlight Background").getValue());

		propertyContainer.getProperty("Highlight Foreground")
			.setValue(getSetting("Highlight Foreground").getValue());

		propertyContainer.getProperty("Table Content Background")
			.setValue(getSetting("Table Content Background").getValue());

		propertyContainer.getProperty("Table Content Foreground")
			.setValue(getSetting("Table Content Foreground").getValue());

		propertyContainer.getProperty("Table Grid Color")
			.setValue(getSetting("Table Grid Color").getValue());

		propertyContainer.getProperty("Net Change Negative Color")
			.setValue(getSetting("Net Change Negative Color").getValue());

		propertyContainer.getProperty("Net Change Positive Color")
			.setValue(getSetting("Net Change Positive Color").getValue());

		settings.saveAllMonthsOptions();

	}

	/**
	 * Copies eleven colors from another config by name. Buttons Panel Background is derived by
	 * darkening the source's Header Content Background rather than copied, and Enable Highlight is
	 * left as is. Each value is cast to Color, so a setting of another type throws.
	 */
	public void loadFromElement(ModuleConfig config) {

		getSetting("Header Content Background")
			.setValue(config.getSetting("Header Content Background").getValue());

		getSetting("Header Content Foreground")
			.setValue(config.getSetting("Header Content Foreground").getValue());

		getSetting("Buttons Panel Background")
			.setValue(ColorUtil.darken((Color) config.getSetting("Header Content Background").getValue()));

		getSetting("Header Title Background")
			.setValue(config.getSetting("Header Title Background").getValue());

		getSetting("Header Title Foreground")
			.setValue(config.getSetting("Header Title Foreground").getValue());

		getSetting("Highlight Background")
			.setValue(config.getSetting("Highlight Background").getValue());

		getSetting("Highlight Foreground")
			.setValue(config.getSetting("Highlight Foreground").getValue());

		getSetting("Table Content Background")
			.setValue(config.getSetting("Table Content Background").getValue());

		getSetting("Table Content Foreground")
			.setValue(config.getSetting("Table Content Foreground").getValue());

		getSetting("Table Grid Color")
			.setValue(config.getSetting("Table Grid Color").getValue());

		getSetting("Net Change Negative Color")
			.setValue(config.getSetting("Net Change Negative Color").getValue());

		getSetting("Net Change Positive Color")
			.setValue(config.getSetting("Net Change Positive Color").getValue());

	}

	/**
	 * The buttons panel color is the given header content background, darkened once.
	 */
	protected void updateButtonsPanel(Color background) {
		getSetting("Buttons Panel Background").setValue(ColorUtil.darken(background));
	}

	/**
	 * Starts again from the default green (0, 165, 0) and red rather than from the current values.
	 * Each is moved away from the background only when isTooSimilar reports the two as too close.
	 */
	protected void updateNetChangeColors(Color background) {

		Color mediumSeaGreen = new Color(0, 165, 0);

		if (ColorUtil.isTooSimilar(background, mediumSeaGreen)) {
			mediumSeaGreen = ColorUtil.adjustAgainst(background, mediumSeaGreen);
		}

		Color netChangeNegative = Color.RED;

		if (ColorUtil.isTooSimilar(background, netChangeNegative)) {
			netChangeNegative = ColorUtil.adjustAgainst(background, netChangeNegative);
		}

		getSetting("Net Change Negative Color").setValue(netChangeNegative);
		getSetting("Net Change Positive Color").setValue(mediumSeaGreen);

	}

	/**
	 * The foreground is adjusted against the given background, using the dark flag from the last
	 * onColorsChanged call.
	 */
	protected void updateHighlightForeground(Color colorSetting) {
		Color foreground = ColorUtils.getAdjustedColor(colorSetting, null, dark);
		getSetting("Highlight Foreground").setValue(foreground);
	}

	protected void updateHeaderTitleForeground(Color colorSetting) {
		Color foreground = ColorUtils.getAdjustedColor(colorSetting, null, dark);
		getSetting("Header Title Foreground").setValue(foreground);
	}

	@Override
	protected void onColorsChanged(Color base, boolean apply, boolean ignore) {

		// The apply argument is used as the dark flag. It is stored before the helpers below run,
		// because updateHighlightForeground and updateHeaderTitleForeground read the field.
		final boolean dark = apply;

		this.dark = dark;

		final Color headerContentBackground = ColorUtils.adjustForBackground(base);
		final Color highlightBackground = ColorUtils.pickHighlight(base);
		// Each adjustment is applied three times. The title background takes the brightened color
		// on a dark base and the darkened color otherwise.
		final Color darkBase = ColorUtils.darken(ColorUtils.darken(ColorUtils.darken(base)));
		final Color brighterBase = ColorUtils.adjustBrightness(ColorUtils.adjustBrightness(ColorUtils.adjustBrightness(base)));
		final Color headerTitleBackground = ColorUtil.isDark(base) ? brighterBase : darkBase;

		final Color foreground = ColorUtils.getAdjustedColor(base, null, dark);

		final Color gridColor = ThemeColors.computeGridColor(base);

		getSetting("Header Content Foreground").setValue(foreground);

		getSetting("Table Content Foreground").setValue(foreground);

		updateNetChangeColors(base);

		// The buttons panel is derived from the computed header content background, not from base.
		updateButtonsPanel(headerContentBackground);

		updateHighlightForeground(highlightBackground);

		// The header title foreground is adjusted against base, not against the header title
		// background computed above.
		updateHeaderTitleForeground(base);

		getSetting("Table Content Background").setValue(base);
		getSetting("Table Grid Color").setValue(gridColor);
		getSetting("Header Content Background").setValue(headerContentBackground);

		getSetting("Highlight Background").setValue(highlightBackground);

		getSetting("Header Title Background").setValue(headerTitleBackground);

	}

	public void saveTo(PropertyContainer propertyContainer) {

		// One try block covers every copy, so a missing property stops the remaining copies and is
		// only reported.
		try {

			propertyContainer.getProperty("Buttons Panel Background")
				.setValue(getSetting("Buttons Panel Background").getValue());

			propertyContainer.getProperty("Header Content Background")
				.setValue(getSetting("Header Content Background").getValue());

			propertyContainer.getProperty("Header Content Foreground")
				.setValue(getSetting("Header Content Foreground").getValue());

			propertyContainer.getProperty("Header Title Background")
				.setValue(getSetting("Header Title Background").getValue());

			propertyContainer.getProperty("Header Title Foreground")
				.setValue(getSetting("Header Title Foreground").getValue());

			propertyContainer.getProperty("Enable Highlight")
				.setValue(getSetting("Enable Highlight").getValue());

			propertyContainer.getProperty("Highlight Background")
				.setValue(getSetting("Highlight Background").getValue());

			propertyContainer.getProperty("Highlight Foreground")
				.setValue(getSetting("Highlight Foreground").getValue());

			propertyContainer.getProperty("Table Content Background")
				.setValue(getSetting("Table Content Background").getValue());

			propertyContainer.getProperty("Table Content Foreground")
				.setValue(getSetting("Table Content Foreground").getValue());

			propertyContainer.getProperty("Table Grid Color")
				.setValue(getSetting("Table Grid Color").getValue());

			propertyContainer.getProperty("Net Change Negative Color")
				.setValue(getSetting("Net Change Negative Color").getValue());

			propertyContainer.getProperty("Net Change Positive Color")
				.setValue(getSetting("Net Change Positive Color").getValue());

		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "CVSAllMonthsModuleTheme.saveTo() - ");
		}

	}
}
