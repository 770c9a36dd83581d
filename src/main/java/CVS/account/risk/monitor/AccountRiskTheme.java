/*
 * Holds the color palette of the account risk table as named properties and turns it into table
 * settings. createSettings declares eleven color properties with their defaults. onColorsChanged
 * rewrites all of them from a single background. The two row-foreground setters recompute one
 * foreground when a row background is edited, using the alternating flag that onColorsChanged last
 * stored. save writes the palette into a fresh TableSettings and stores it as the default, while
 * saveTo writes the same keys into a TableSettings supplied by the caller.
 */
package CVS.account.risk.monitor;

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

//===========================================================
public class AccountRiskTheme extends ModuleConfig
	{
   /**
    * Set only by onColorsChanged and read by setEvenForeground and setOddForeground; it stays
    * false until the first onColorsChanged call.
    */
   private boolean alternatingRows;

	//=========================================================
	public AccountRiskTheme(String id)
		{
		super(id);
		}

	//=========================================================
	@Override
	protected PropertyContainer createSettings()
		{
		PropertyGroup group = new PropertyGroup();
		PropertyFactory factory = PropertyFactory.getInstance();
		PropertyVisitor visitor = group.getChangeListener();

		// By default, rows alternate between light grey (242,242,242) for even rows and white for
		// odd rows; the grid color default below is computed against exactly this pair.
		visitor.visit(factory.colorProperty("Even rows Background", new Color(242,242,242)));
		visitor.visit(factory.colorProperty("Even rows Foreground", Color.BLACK));

		visitor.visit(factory.colorProperty("Odd rows Background", Color.WHITE));
		visitor.visit(factory.colorProperty("Odd rows Foreground", Color.BLACK));

		visitor.visit(factory.colorProperty("Negative value color", Color.RED));
		visitor.visit(factory.colorProperty("Positive value color", new Color(0, 165, 0)));

		visitor.visit(factory.colorProperty("Group Background", new Color(237,254,222) ));
		visitor.visit(factory.colorProperty("Group Foreground", Color.BLACK ));

		visitor.visit(factory.colorProperty("Acc Group Background", new Color(255,254,231) ));
		visitor.visit(factory.colorProperty("Acc Group Foreground", Color.BLACK ));

      visitor.visit(factory.colorProperty("Table Grid Color",
        ThemeColors.computeGridColorAgainst(Color.WHITE, new Color(242,242,242))));

		return group.getModel();
		}

	//=========================================================
	@Override
	public void save()
		{
		TableSettings cfg = new TableSettings();
		// Each value is stored under its own key string, which differs from the property name in
		// case or wording; saveTo writes the same eleven keys, so a key changed in one method must
		// also change in the other.
		CVS.ComponentsV2.model.TableSettings head = cfg.getColumns();
		head.setSetting("even background", getSetting("Even rows Background").getValue());
		head.setSetting("evan foreground", getSetting("Even rows Foreground").getValue());
		head.setSetting("odd background", getSetting("Odd rows Background").getValue());
		head.setSetting("odd foreground", getSetting("Odd rows Foreground").getValue());
		head.setSetting("negative value color", getSetting("Negative value color").getValue());
		head.setSetting("positive value color", getSetting("Positive value color").getValue());
		head.setSetting("Group Background", getSetting("Group Background").getValue());
		head.setSetting("Group Foreground", getSetting("Group Foreground").getValue());
		head.setSetting("Acc Group Background", getSetting("Acc Group Background").getValue());
		head.setSetting("Acc Group Foreground", getSetting("Acc Group Foreground").getValue());
		head.setSetting("table grid color", getSetting("Table Grid Color").getValue());
		TableSettings.saveDefault(cfg);
		}

	//=========================================================
	protected void setEvenForeground(Color background)
		{
     // Derives the foreground from the given row background in the alternating mode stored by
     // onColorsChanged; the result overwrites whatever even foreground was set before.
     Color c = ColorUtils.getAdjustedColor(background, null, alternatingRows);
		getSetting("Even rows Foreground").setValue(c);
		}

	//=========================================================
	protected void setOddForeground(Color background)
		{
      Color c = ColorUtils.getAdjustedColor(background, null, alternatingRows);
		getSetting("Odd rows Foreground").setValue(c);
		}

	//=========================================================
	@Override
	protected void onColorsChanged(Color background, boolean isAlternating, boolean adjustAlternate)
		{
      // Stored first, so that later single-row edits through setEvenForeground and
      // setOddForeground derive foregrounds in the same alternating mode.
      this.alternatingRows = isAlternating;

      // One foreground, derived from the odd-row background, is used for both row kinds and for
      // both group kinds below.
      Color c = ColorUtils.getAdjustedColor(background, null, isAlternating);

      Color evenBackground = background;
      // Without adjustAlternate, both row kinds share the same background.
      if(adjustAlternate)
         evenBackground = ColorUtils.adjustForBackground(background);

      Color negativeValue = Color.RED;
      // The fixed red and green value colors are kept unless they are too similar to the new
      // background; in that case a contrasting color is searched for, starting from them.
      if(ColorUtil.isTooSimilar(background, negativeValue))
         negativeValue = ColorUtil.findContrastColor(background, negativeValue, false);

      Color positiveValue = new Color(0, 165, 0);
      if(ColorUtil.isTooSimilar(background, positiveValue))
         positiveValue = ColorUtil.findContrastColor(background, positiveValue, false);

		// The grid color is computed against both row backgrounds, in the same way as the default
		// in createSettings.
		Color tableGridColor = ThemeColors.computeGridColorAgainst(background, evenBackground);

		getSetting("Odd rows Background").setValue(background);
		getSetting("Even rows Background").setValue(evenBackground);
		getSetting("Odd rows Foreground").setValue(c);
		getSetting("Even rows Foreground").setValue(c);
		getSetting("Negative value color").setValue(negativeValue);
		getSetting("Positive value color").setValue(positiveValue);
		getSetting("Table Grid Color").setValue(tableGridColor);

		//group and acc group setting
		applyGroupColors(background, c);
		
		}
		
		//=========================================================
		private void applyGroupColors(Color background, Color c)
			{
			// Blends from the currently stored group background, not from the default, so repeated
			// theme changes compound: the first call blends (237,254,222) toward the new
			// background, and the next call starts from that result.
			Color prevGroupBackground = (Color) getSetting("Group Background").getValue();
			Color groupBackground = blendColor(prevGroupBackground, background);

			getSetting("Group Background").setValue(groupBackground);
			getSetting("Group Foreground").setValue(c);

			Color prevAccGroupBackground = (Color) getSetting("Acc Group Background").getValue();
			Color accGroupBackground = blendColor(prevAccGroupBackground, background);

			getSetting("Acc Group Background").setValue(accGroupBackground);
			getSetting("Acc Group Foreground").setValue(c);
			}
			
			//=========================================================
			private Color blendColor(Color groupBackground, Color background)
				{
				// Alpha is 0.35 for any background other than white; for white (Color.equals
				// compares the full RGB value, so only 255,255,255 at full alpha matches) the
				// blend uses 1.0.
				double alfa = 0.35;
				if(!background.equals(Color.white))
					return ColorUtil.blend(groupBackground, background, alfa);
				else
					return ColorUtil.blend(groupBackground, background, 1.0d);
				}
	
	//=========================================================
	public void saveTo(TableSettings cfg)
		{
		try
			{
			// Any Throwable raised while copying is reported and swallowed, so cfg may be left
			// with only the keys written before the error.
			CVS.ComponentsV2.model.TableSettings head = cfg.getColumns();

			head.setSetting("even background", getSetting("Even rows Background").getValue());
			head.setSetting("evan foreground", getSetting("Even rows Foreground").getValue());
			head.setSetting("odd background", getSetting("Odd rows Background").getValue());
			head.setSetting("odd foreground", getSetting("Odd rows Foreground").getValue());
			head.setSetting("negative value color", getSetting("Negative value color").getValue());
			head.setSetting("positive value color", getSetting("Positive value color").getValue());

			head.setSetting("Group Background", getSetting("Group Background").getValue());
			head.setSetting("Group Foreground", getSetting("Group Foreground").getValue());
			head.setSetting("Acc Group Background", getSetting("Acc Group Background").getValue());
			head.setSetting("Acc Group Foreground", getSetting("Acc Group Foreground").getValue());
			head.setSetting("table grid color", getSetting("Table Grid Color").getValue());
			}
		catch (Throwable throwable)
			{
			ErrorReporter.report(throwable, getClass(), "CVSAccountRiskMonitorModuleTheme.saveTo() - ");
			}
		}
	}
