/*
 * Keeps nine named color settings for the module. createSettings declares their defaults,
 * onColorsChanged derives all nine from one base color, save writes them into the application's
 * default Settings palette, and applyTo writes them into a given LookSettings. The setting names
 * differ from the palette property keys ("view labels" becomes "foreground", "even row background"
 * becomes "table even bg"), so save and applyTo must keep the same name-to-key mapping.
 */
package CVS.eventinstruments;

import CVS.ComponentsV2.ThemeColors;
import CVS.trade.dialog.CardPanel;
import CVS.look.settings.LookSettings;
import CVS.look.settings.Settings;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.properties.PropertyContainer;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;

import java.awt.Color;

public class EventBasedInstrumentsColorScheme extends ModuleConfig
{
	/**
	 * Default for "even row background"; odd rows default to white, so rows alternate light grey
	 * and white.
	 */
	public static final Color EVEN_ROW_BG = new Color(242, 242, 242);

	public EventBasedInstrumentsColorScheme(String defaultColorName)
	{
		super(defaultColorName);
	}

	@Override
	protected PropertyContainer createSettings()
	{
		PropertyGroup builder = new PropertyGroup();
		PropertyFactory factory = PropertyFactory.getInstance();

		// Each default is registered through the group's change listener, and getModel returns the
		// resulting container.
		PropertyVisitor v = builder.getChangeListener();

		// common settings
		v.visit(factory.colorProperty("view background", Color.WHITE));
		v.visit(factory.colorProperty("view labels", Color.BLACK));
		v.visit(factory.colorProperty("even row background", EVEN_ROW_BG));
		v.visit(factory.colorProperty("odd row background", Color.WHITE));
		v.visit(factory.colorProperty("grid", LookSettings.LIGHT_GRAY));
		v.visit(factory.colorProperty("card background color", CardPanel.GREY));
		v.visit(factory.colorProperty("card foreground color", Color.WHITE));
		v.visit(factory.colorProperty("header background color", LookSettings.DARK_BLUE));
		v.visit(factory.colorProperty("header foreground color", Color.WHITE));

		return builder.getModel();
	}

	@Override
	public void save()
	{
		Settings settings = new Settings();
		// Defaults are loaded first so that palette properties other than these nine keep their
		// stored values when the whole default is saved again.
		Settings.loadDefault(settings);

		PropertyContainer model = settings.getPalette().getProperties();
		model.getProperty("background").setValue(getColor("view background"));
		model.getProperty("foreground").setValue(getColor("view labels"));
		model.getProperty("table odd bg").setValue(getColor("odd row background"));
		model.getProperty("table even bg").setValue(getColor("even row background"));
		model.getProperty("background header color").setValue(getColor("header background color"));
		model.getProperty("background card color").setValue(getColor("card background color"));
		model.getProperty("grid").setValue(getColor("grid"));
		model.getProperty("foreground header color").setValue(getColor("header foreground color"));
		model.getProperty("foreground card color").setValue(getColor("card foreground color"));

		Settings.saveDefault(settings);
	}

	@Override
	protected void onColorsChanged(Color colorHull, boolean user, boolean isFlat)
	{
		// When isFlat is false, the even row color equals colorHull, so even and odd rows get the
		// same color.
		Color headerBgCol = isFlat ? ColorUtils.adjustForBackground(colorHull) : colorHull;
		// Labels are white on a dark base and black otherwise.
		Color headerFgCol = ColorUtils.isDark(colorHull) ? Color.WHITE : Color.BLACK;
		
		// The grid color is computed against both the base color and the even row color, so it
		// contrasts with both row colors.
		Color gridCol = ThemeColors.computeGridColorAgainst(colorHull, headerBgCol);

		// down grade header color to make table header stand on a little background
		Color bgHead = ColorUtils.isDark(colorHull) ? ColorUtils.adjustStrong(colorHull) : ColorUtils.darkenStrong(colorHull);

		// header settings
		Color fgHead = ColorUtils.isDark(bgHead) ? Color.WHITE : Color.BLACK;

		// card settings
		Color bgCard = ColorUtils.isDark(colorHull) ? ColorUtils.adjustStrong(colorHull) : ColorUtils.darkenStrong(colorHull);
		// bgCard uses the same expression as bgHead, so testing bgHead gives the same result as
		// testing bgCard.
		Color fgCard = ColorUtils.isDark(bgHead) ? Color.WHITE : Color.BLACK;

		// The derived colors overwrite all nine settings, including any the user chose.
		getSetting("view background").setValue(colorHull);
		getSetting("view labels").setValue(headerFgCol);
		getSetting("even row background").setValue(headerBgCol);
		getSetting("odd row background").setValue(colorHull);
		getSetting("grid").setValue(gridCol);
		getSetting("header background color").setValue(bgHead);
		getSetting("header foreground color").setValue(fgHead);
		getSetting("card background color").setValue(bgCard);
		getSetting("card foreground color").setValue(fgCard);
	}
	
	/**
	 * Uses the same name-to-key mapping as save, but writes into the caller's LookSettings without
	 * touching the stored defaults.
	 */
	public void applyTo(LookSettings target)
	{
		PropertyContainer model = target.getProperties();
		model.getProperty("background").setValue(getColor("view background"));
		model.getProperty("foreground").setValue(getColor("view labels"));
		model.getProperty("table odd bg").setValue(getColor("odd row background"));
		model.getProperty("table even bg").setValue(getColor("even row background"));
		model.getProperty("grid").setValue(getColor("grid"));
		model.getProperty("background header color").setValue(getColor("header background color"));
		model.getProperty("foreground header color").setValue(getColor("header foreground color"));
		model.getProperty("background card color").setValue(getColor("card background color"));
		model.getProperty("foreground card color").setValue(getColor("card foreground color"));
	}

	/**
	 * Returns null when no setting has this id; save and applyTo then store null in the target
	 * property. The cast assumes each setting holds a Color.
	 */
	protected Color getColor(String id)
	{
		Color col = null;

		Property v = getSetting(id);
		if(v != null)
			col = (Color) v.getValue();

		return col;
	}
	
}
