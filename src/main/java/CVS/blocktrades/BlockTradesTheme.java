/*
 * Holds the five color properties of the block-trades theme (background and foreground for even
 * and odd rows, plus the grid color) and converts them into BlockTradesSettings. onColorsChanged
 * derives all five from one base background, while setEvenForeground and setOddForeground each
 * derive a single foreground again. save and saveTo copy the values using the same column keys
 * that BlockTradesModule reads.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.model.TableSettings;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class BlockTradesTheme extends ModuleConfig {

	// Last flag passed to onColorsChanged, reused when deriving row foregrounds
	private boolean alternate;

	public BlockTradesTheme(String category) {
		super(category);
	}

	@Override
	protected PropertyContainer createSettings() {
		PropertyGroup group = new PropertyGroup();
		PropertyFactory factory = PropertyFactory.getInstance();

		PropertyVisitor visitor = group.getChangeListener();

		// pre-defined setting for odd/even
		Color unselectedColor = new Color(242, 242, 242);
		visitor.visit(factory.colorProperty("Even rows Background", unselectedColor));
		visitor.visit(factory.colorProperty("Even rows Foreground", Color.BLACK));
		visitor.visit(factory.colorProperty("Odd rows Background", Color.WHITE));
		visitor.visit(factory.colorProperty("Odd rows Foreground", Color.BLACK));

		visitor.visit(factory.colorProperty("Table grid color", ThemeColors.computeGridColorAgainst(unselectedColor, Color.WHITE)));

		FontFactory measure = FontFactory.getInstance();
		measure.resolveDefaultSize();
		return group.getModel();
	}

	@Override
	public void save() {
		// Builds a fresh settings object, sets only the colors and stores it as the default.
		BlockTradesSettings settings = new BlockTradesSettings();
		TableSettings col = settings.getColumns();

		col.setSetting("even background", getSetting("Even rows Background").getValue());
		col.setSetting("evan foreground", getSetting("Even rows Foreground").getValue());
		col.setSetting("odd background", getSetting("Odd rows Background").getValue());
		col.setSetting("odd foreground", getSetting("Odd rows Foreground").getValue());

		settings.getTableSettings().getGridColor().setValue(getSetting("Table grid color").getValue());

		BlockTradesSettings.saveDefault(settings);
	}

	protected void setEvenForeground(Color backgroundColor) {
		// Uses the alternate flag from the last onColorsChanged call; before any such call it is
		// false.
		Color foreground = ColorUtils.getAdjustedColor(backgroundColor, null, alternate);
		getSetting("Even rows Foreground").setValue(foreground);
	}

	protected void setOddForeground(Color backgroundColor) {
		Color foreground = ColorUtils.getAdjustedColor(backgroundColor, null, alternate);
		getSetting("Odd rows Foreground").setValue(foreground);
	}

	@Override
	protected void onColorsChanged(Color backgroundColor, boolean alternate, boolean shadeEvenRows) {
		this.alternate = alternate;
		// Odd rows take the base color; even rows take an adjusted color only when shadeEvenRows
		// is set, and otherwise both row types share the base color.
		Color selectedBackground = shadeEvenRows ? ColorUtils.adjustForBackground(backgroundColor) : backgroundColor;
		// The text color comes from the unshaded base, so both row types get the same foreground.
		Color textForeground = ColorUtils.getAdjustedColor(backgroundColor, null, alternate);

		getSetting("Odd rows Background").setValue(backgroundColor);
		getSetting("Even rows Background").setValue(selectedBackground);
		getSetting("Odd rows Foreground").setValue(textForeground);
		getSetting("Even rows Foreground").setValue(textForeground);

		// The grid is computed after both backgrounds are stored, so it reads their final values.
		Color gridColor = ThemeColors.computeGridColorAgainst(
			(Color) getSetting("Odd rows Background").getValue(),
			(Color) getSetting("Even rows Background").getValue());

		getSetting("Table grid color").setValue(gridColor);
	}

	/**
	 * Update settings instance with data from current theme configuration
	 *
	 * @param settings to modify
	 */
	public void saveTo(BlockTradesSettings settings) {
		// Uses the same mapping as save but writes into the caller's settings; on failure, colors
		// already copied stay in place.
		try {
			TableSettings col = settings.getColumns();

			col.setSetting("even background", getSetting("Even rows Background").getValue());
			col.setSetting("evan foreground", getSetting("Even rows Foreground").getValue());
			col.setSetting("odd background", getSetting("Odd rows Background").getValue());
			col.setSetting("odd foreground", getSetting("Odd rows Foreground").getValue());

			settings.getTableSettings().getGridColor().setValue(getSetting("Table grid color").getValue());
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "CVSBlockTradesModuleTheme.saveTo() - ");
		}
	}

}
