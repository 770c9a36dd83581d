/*
 * Keeps the instrument view's colour theme as eight named colour settings. It can derive them from
 * a single background colour, copy them onto a look settings object, or store them as the
 * instrument default. The theme keys differ from the look keys, and save and applyTableColors hold
 * the same mapping between them. InstrumentDemoPane reads these keys back through getColor to
 * paint its preview.
 */
package CVS.instrument.view;

import CVS.ComponentsV2.ThemeColors;
import CVS.instrument.look.InstrumentSettings;
import CVS.instrument.look.LookSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ColorContrast;

import java.awt.Color;

public class InstrumentColorTheme extends ModuleConfig
	{
	public InstrumentColorTheme(String name)
		{
		super(name);
		}

	@Override
	protected PropertyContainer createSettings()
		{
		// The eight keys registered here are the ones that save, applyTableColors, onColorsChanged
		// and InstrumentDemoPane use. getColor returns null for any key not registered here.
		PropertyGroup container = new PropertyGroup();
		PropertyFactory factory = PropertyFactory.getInstance();
		PropertyVisitor v = container.getChangeListener();

		v.visit(factory.colorProperty("view background", Color.WHITE));
		v.visit(factory.colorProperty("view labels", Color.BLACK));
		v.visit(factory.colorProperty("even row background", new Color(242, 242, 242)));
		v.visit(factory.colorProperty("odd row background", Color.WHITE));
		v.visit(factory.colorProperty("data ask", Color.RED));
		v.visit(factory.colorProperty("data bid", Color.BLUE));
		v.visit(factory.colorProperty("grid", LookSettings.GRID_COLOR));
		v.visit(factory.colorProperty("chart", LookSettings.HEADER_COLOR));
		return container.getModel();
		}

	@Override
	public void save()
		{
		// Starts from the stored default settings, so other values there are kept. It then
		// overwrites the eight colours and stores the result as the new default.
		InstrumentSettings source = new InstrumentSettings();
		InstrumentSettings.loadDefault(source);
		PropertyContainer target = source.getLook().getSettings();

		// Theme keys map to look keys under other names: view labels goes to foreground, the row
		// keys to table odd bg and table even bg, and chart to chart color.
		target.getProperty("background").setValue(getColor("view background"));
		target.getProperty("foreground").setValue(getColor("view labels"));
		target.getProperty("table odd bg").setValue(getColor("odd row background"));
		target.getProperty("table even bg").setValue(getColor("even row background"));
		target.getProperty("table bid").setValue(getColor("data bid"));
		target.getProperty("table ask").setValue(getColor("data ask"));
		target.getProperty("grid").setValue(getColor("grid"));
		target.getProperty("chart color").setValue(getColor("chart"));
		InstrumentSettings.saveDefault(source);
		}

	protected Color getColor(String key)
		{
		// Null when no setting exists under key. Otherwise the stored value is cast to Color.
		Color color = null;
		Property property = getSetting(key);
		if (property != null)
			color = (Color) property.getValue();
		return color;
		}

	@Override
	protected void onColorsChanged(Color bg, boolean bound, boolean useFore)
		{
		// Odd rows and the view background both take bg. Even rows get a shade adjusted from bg
		// only when useFore is set, and otherwise match it.
		Color base = bg;
		Color evenRow = useFore ? ColorUtils.adjustForBackground(base) : bg;
		Color fore = ColorUtils.getAdjustedColor(base, null, bound);

		Color green = new Color(0, 165, 0);
		if (ColorContrast.isTooClose(base, green))
			ColorContrast.separate(base, green);

		Color red = Color.RED;
		if (ColorContrast.isTooClose(base, red))
			ColorContrast.separate(base, red);

		// Blue bids are checked first against the background, then against the even-row colour.
		// Each close match brightens the colour on a dark surface and darkens it on a light one,
		// so it can be adjusted twice. Ask colour follows the same two steps.
		Color bidColor = Color.BLUE;
		if (ColorContrast.isTooClose(bidColor, base))
			bidColor = ColorUtils.isDark(base) ? ColorUtils.adjustBrightness(bidColor) : ColorUtils.darken(bidColor);
		if (ColorContrast.isTooClose(bidColor, evenRow))
			bidColor = ColorUtils.isDark(evenRow) ? ColorUtils.adjustBrightness(bidColor) : ColorUtils.darken(bidColor);

		Color askColor = Color.RED.darker();
		if (ColorContrast.isTooClose(askColor, base))
			askColor = ColorUtils.isDark(base) ? ColorUtils.adjustBrightness(askColor) : ColorUtils.darken(askColor);
		if (ColorContrast.isTooClose(askColor, evenRow))
			askColor = ColorUtils.isDark(evenRow) ? ColorUtils.adjustBrightness(askColor) : ColorUtils.darken(askColor);

		Color grid = ThemeColors.computeGridColorAgainst(base, evenRow);
		Color defaultHeader = LookSettings.HEADER_COLOR;
		// On a dark background the chart colour follows the computed foreground. Otherwise it
		// keeps the look's default header colour.
		Color headerColor = ColorUtils.isDark(bg) ? fore : defaultHeader;

		// Every key registered in createSettings is rewritten here, with odd rows equal to the
		// view background.
		this.getSetting("view background").setValue(bg);
		this.getSetting("view labels").setValue(fore);
		this.getSetting("even row background").setValue(evenRow);
		this.getSetting("odd row background").setValue(base);
		this.getSetting("data ask").setValue(askColor);
		this.getSetting("data bid").setValue(bidColor);
		this.getSetting("grid").setValue(grid);
		this.getSetting("chart").setValue(headerColor);
		}

	public void applyTableColors(LookSettings settings)
		{
		// Uses the same key mapping as save, but writes onto the given look without loading or
		// storing any defaults.
		PropertyContainer target = settings.getSettings();

		target.getProperty("background").setValue(this.getColor("view background"));
		target.getProperty("foreground").setValue(this.getColor("view labels"));
		target.getProperty("table odd bg").setValue(this.getColor("odd row background"));
		target.getProperty("table even bg").setValue(this.getColor("even row background"));
		target.getProperty("table bid").setValue(this.getColor("data bid"));
		target.getProperty("table ask").setValue(this.getColor("data ask"));
		target.getProperty("grid").setValue(this.getColor("grid"));
		target.getProperty("chart color").setValue(this.getColor("chart"));
		}
	}
