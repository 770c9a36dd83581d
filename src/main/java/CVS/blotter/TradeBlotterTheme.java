/*
 * Color theme for the trade blotter. createSettings defines nine named color properties with
 * defaults, onColorsChanged derives all of them from one background color, and save and saveTo
 * copy them into the blotter's own property names. The names differ for cell colors: "Even cell
 * background" on this side is "Even Background" on the blotter side. Adding a color therefore
 * means editing createSettings, onColorsChanged, save and saveTo together.
 */
package CVS.blotter;

import CVS.ComponentsV2.ThemeColors;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;

import java.awt.Color;

/**
 * Color theme for the tabular trade blotter.
 */
public class TradeBlotterTheme extends ModuleConfig 
{
	public TradeBlotterTheme(String name)
	{
		super(name);
	}

	@Override
	protected PropertyContainer createSettings()
	{
		
		PropertyGroup prop = new PropertyGroup();
		PropertyVisitor listener = prop.getChangeListener();
		PropertyFactory datagen = PropertyFactory.getInstance();
		
		// The even-row default is light gray (242,242,242), and the grid default below is computed
		// against white and that same gray, matching the two row defaults.
		listener.visit(datagen.colorProperty("Even cell background", new Color(242,242,242)));
		listener.visit(datagen.colorProperty("Odd cell background", Color.WHITE));
		listener.visit(datagen.colorProperty("Even cell foreground", Color.BLACK));
		listener.visit(datagen.colorProperty("Odd cell foreground", Color.BLACK));
		
		listener.visit(datagen.colorProperty("Text Background", Color.BLACK));
		listener.visit(datagen.colorProperty("Text Foreground", Color.WHITE));
		
		listener.visit(datagen.colorProperty("Lower value", Color.GREEN));
		listener.visit(datagen.colorProperty("Higher value", Color.RED));

		listener.visit(datagen.colorProperty("Table grid color",
				ThemeColors.computeGridColorAgainst(Color.WHITE, new Color(242,242,242))));
		return prop.getModel();
	}

	/**
	 * Recomputes the theme colors from the given background color.
	 */
	@Override
	protected void onColorsChanged(Color bg, boolean isOdd, boolean saveOriginal) {
		// One derived text color is used for both row foregrounds and the text foreground.
		Color text = ColorUtils.getAdjustedColor(bg, null, isOdd); 
		// Only when saveOriginal is true does the even background differ from bg; otherwise both
		// row backgrounds are bg.
		Color background2 = saveOriginal ? ColorUtils.adjustForBackground(bg) : bg;
		Color lower = ColorUtil.blendColors(bg, Color.GREEN);
		Color higher = ColorUtil.blendColors(bg, Color.RED);
		final Color grid = ThemeColors.computeGridColorAgainst(bg, background2);
		
		getSetting("Odd cell background").setValue(bg);
		getSetting("Even cell background").setValue(background2);
		getSetting("Even cell foreground").setValue(text);
		getSetting("Odd cell foreground").setValue(text);
		
		getSetting("Text Background").setValue(bg);
		getSetting("Text Foreground").setValue(text);
		getSetting("Lower value").setValue(higher);
		getSetting("Higher value").setValue(lower);
		getSetting("Table grid color").setValue(grid);
	}

	@Override
	public void save()
	{
		// Defaults load first, so blotter properties not copied below keep their default values.
		BlotterSettings2 s2 = new BlotterSettings2();
		s2.loadDefaults();
		
		
		PropertyContainer container = s2.getSettings();

		container.getProperty("Even Background").setValue(getSetting("Even cell background").getValue());
		container.getProperty("Odd Background").setValue(getSetting("Odd cell background").getValue());

		container.getProperty("Even Foreground").setValue(getSetting("Even cell foreground").getValue());
		container.getProperty("Odd Foreground").setValue(getSetting("Odd cell foreground").getValue());

		container.getProperty("Text Background").setValue(getSetting("Text Background").getValue());
		container.getProperty("Text Foreground").setValue(getSetting("Text Foreground").getValue());
		
		container.getProperty("Lower value").setValue(getSetting("Lower value").getValue());
		container.getProperty("Higher value").setValue(getSetting("Higher value").getValue());
		container.getProperty("Table grid color").setValue(getSetting("Table grid color").getValue());
		
		// The saved BlotterSettings is built from the content element alone.
		BlotterSettings set = new BlotterSettings(s2.toElement());
	    BlotterSettings.save(set);

	}

	/**
	 * Writes into the caller's container. If a property is missing, the error is reported rather
	 * than thrown, and any values copied before it stay written.
	 */
	public void saveTo(PropertyContainer container)
	{
		try
		{
			container.getProperty("Even Background").setValue(getSetting("Even cell background").getValue());
			container.getProperty("Odd Background").setValue(getSetting("Odd cell background").getValue());

			container.getProperty("Even Foreground").setValue(getSetting("Even cell foreground").getValue());
			container.getProperty("Odd Foreground").setValue(getSetting("Odd cell foreground").getValue());

			container.getProperty("Text Background").setValue(getSetting("Text Background").getValue());
			container.getProperty("Text Foreground").setValue(getSetting("Text Foreground").getValue());
			
			container.getProperty("Lower value").setValue(getSetting("Lower value").getValue());
			container.getProperty("Higher value").setValue(getSetting("Higher value").getValue());
			
			container.getProperty("Table grid color").setValue(getSetting("Table grid color").getValue());

		}
		catch (Throwable error)
		{
			ErrorReporter.report(error,getClass(),"CVSTabularTradeBlotterModuleTheme.saveTo() - ");
		}
	}
}
