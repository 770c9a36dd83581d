/*
 * Declares the ladder view's settings on top of the market-depth preferences. buildDefaults
 * registers each ladder setting and its default through the group's change listener, then returns
 * the group's model. clone builds a fresh instance from the current settings. importColors and
 * exportColors let the parent move its own colors first, then move the four odd/even step colors
 * between these settings and a ladder theme. The remaining methods answer single questions from
 * one setting or from the account gate.
 */
package CVS.ladder.view2;

import CVS.theme.ThemeRules;
import CVS.theme.ThemeSet;
import CVS.AppVersion;
import CVS.FeatureGate;
import CVS.ComponentsV2.ThemeColors;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.ladder.view.DefaultLadderTheme;
import CVS.ladder.view.MarketDepthPreferences;

import java.awt.Color;
import java.util.Vector;

public class LadderPreferences  extends MarketDepthPreferences
{
	@Override
	protected PropertyContainer buildDefaults(PropertyGroup grp)
	{
		// Parent defaults are registered first, so the ladder settings are added to the same group
		// after them.
		super.buildDefaults(grp);

		PropertyFactory factory = PropertyFactory.getInstance();
		PropertyVisitor visitor = grp.getChangeListener();
		// The four odd/even step color names registered here are looked up by name in importColors
		// and exportColors, so renaming one means changing those lookups as well.
		visitor.visit(factory.colorProperty("odd ladder step bg color", new Color(242, 242, 242)));
		visitor.visit(factory.colorProperty("odd ladder step fg color", Color.black));
		visitor.visit(factory.colorProperty("even ladder step bg color", new Color(229, 229, 229)));

		// Both best-price color overrides start switched off. Their colors default to the theme's
		// info and error palettes.
		visitor.visit(factory.boolProperty("use best bid colors", false));
		visitor.visit(factory.boolProperty("use best ask colors", false));
		visitor.visit(factory.colorProperty("best bid bg color", ThemeColors.INFO_BLUE));
		visitor.visit(factory.colorProperty("best bid fg color", ThemeColors.ON_INFO_TEXT));
		visitor.visit(factory.colorProperty("best ask bg color", ThemeColors.ERROR_RED));
		visitor.visit(factory.colorProperty("best ask fg color", ThemeColors.ON_ERROR_TEXT));

		// This is the fourth of the step colors that the theme import and export map.
		visitor.visit(factory.colorProperty("even ladder step fg color", Color.black));
		
		// The Vector lists the allowed values for the display type, and the default must match one
		// entry exactly. patchTableGridColor compares against the first string, so any change to
		// its wording must be made in both places.
		Vector v = new Vector(2);
		v.addElement("buys on bid, sells on ask");
		v.addElement("below mkt on bid, above mkt on ask");
		visitor.visit(factory.stringProperty("orders display type", "buys on bid, sells on ask", v.elements()));
		visitor.visit(factory.boolProperty("Show Mini Chart", true));
		visitor.visit(factory.boolProperty("Mini Chart Left Sided", true));
		visitor.visit(factory.boolProperty("Buy Bid / Sell Ask", true));
		visitor.visit(factory.boolProperty("Override Lifetime", false));
		visitor.visit(factory.boolProperty("Override Lifetime Value", true));
		// Without a pro account this setting is never registered. isPauseIndicatorAvailable tests
		// the same gate, so callers can check it before reading the setting.
		if (FeatureGate.hasProAccount()) {
			visitor.visit(factory.boolProperty("Pause Movement Indicator", false));
		}
		visitor.visit(factory.boolProperty("Order Placement Menu", true));
		visitor.visit(factory.boolProperty("Show Volume Column", false));
		visitor.visit(factory.boolProperty("Show Trades Column", false));
		visitor.visit(factory.colorProperty("Volume Level Color", new Color(179, 179, 217)));
		visitor.visit(factory.boolProperty("Show Volume Number", true));
		visitor.visit(factory.colorProperty("Ticks Level Color", new Color(141, 241, 116)));
		visitor.visit(factory.boolProperty("Show Trades Number", true));
		// Defaults taken from ThemeRules checks are evaluated once, when the defaults are built,
		// and do not follow later mode changes.
		visitor.visit(factory.boolProperty("enable order tooltip", ThemeRules.isBasicTrial()));
		visitor.visit(factory.boolProperty("enable place order tooltip", false));
		// Defaults to true only when the product type equals 18; every other product type gets
		// false.
		visitor.visit(factory.boolProperty("Continuously Recenter Ladder", AppVersion.getProductType() == 18 ? true : false));
		visitor.visit(factory.intProperty("Market Offset To Edge", 0, 0, 10));
		visitor.visit(factory.boolProperty("Show Events Pane", false));
		visitor.visit(factory.boolProperty("Show Inside Market", false));
		visitor.visit(factory.boolProperty("Show Offset To Margin", false));
		visitor.visit(factory.boolProperty("Mark Combined Sizes", ThemeRules.isMidTierMode()));
		visitor.visit(factory.boolProperty("Show Separator", ThemeRules.isPremiumMode()));
		visitor.visit(factory.boolProperty("Color Bids Asks Column", ThemeRules.isTrialMode()));
		visitor.visit(factory.boolProperty("Show Tooltip In Scrolled Mode", ThemeRules.isAlwaysEnabled()));
		visitor.visit(factory.boolProperty("id_use_same_account", false));
		visitor.visit(factory.boolProperty("Show Cancel Button in Orders Column", ThemeRules.isProMode()));

		// Trading range
		ThemeSet colors = ThemeRules.standardColors();
		// The trading range defaults come from the standard ThemeSet: its enabled flag, its border
		// color for the foreground, its secondary color inside the range and its primary color
		// outside it. The setting name is used as written, and other code must use the same
		// spelling.
		visitor.visit(factory.boolProperty("show trading rage", colors.isEnabled()));
		visitor.visit(factory.colorProperty("trading range fg color", colors.border()));
		visitor.visit(factory.colorProperty("inside range bg color", colors.secondary()));
		visitor.visit(factory.colorProperty("outside range bg color", colors.primary()));

		// P/L Highlight settings
		visitor.visit(factory.boolProperty("pl_highlight_enabled", ThemeRules.isBasicTrialAlt()));
		visitor.visit(factory.colorProperty("pl_highlight_bg_color", new Color(255, 255, 153)));
		visitor.visit(factory.colorProperty("pl_highlight_fg_color", Color.BLACK));

		// Returns the model of the group that the visitor has just filled, so it holds both the
		// parent's settings and these.
		return grp.getModel();
	}

	/**
	 * Instead of calling super.clone(), builds a new instance with its own defaults and then
	 * applies this object's current settings to it.
	 */
	@Override
	public Object clone()
	{
		LadderPreferences copy = new LadderPreferences();
		copy.applySettings(getSettings());
		return copy;
	}

	@Override
	public void importColors(DefaultLadderTheme theme)
	{
		// The theme uses different setting names ("Odd ladder steps ...") from these preferences
		// ("odd ladder step ..."), so each pair is mapped by hand.
		super.importColors(theme);

		PropertyContainer cont = getSettings();
		cont.getProperty("odd ladder step bg color").setValue(theme.getSetting("Odd ladder steps bg color").getValue());
		cont.getProperty("odd ladder step fg color").setValue(theme.getSetting("Odd ladder steps fg color").getValue());
		cont.getProperty("even ladder step bg color").setValue(theme.getSetting("Even ladder steps bg color").getValue());
		cont.getProperty("even ladder step fg color").setValue(theme.getSetting("Even ladder steps fg color").getValue());
	}

	@Override
	public void exportColors(DefaultLadderTheme theme)
	{
		// Mirrors importColors in reverse: the parent exports first, then the same four pairs are
		// written into the theme.
		super.exportColors(theme);

		PropertyContainer cont = getSettings();
		theme.getSetting("Odd ladder steps bg color").setValue(cont.getProperty("odd ladder step bg color").getValue());
		theme.getSetting("Odd ladder steps fg color").setValue(cont.getProperty("odd ladder step fg color").getValue());
		theme.getSetting("Even ladder steps bg color").setValue(cont.getProperty("even ladder step bg color").getValue());
		theme.getSetting("Even ladder steps fg color").setValue(cont.getProperty("even ladder step fg color").getValue());
	}

	public boolean patchTableGridColor()
	{
		// True only when the display type is exactly "buys on bid, sells on ask". The other
		// option, "below mkt on bid, above mkt on ask", gives false.
		return(getSettings().getProperty("orders display type").getValue().equals("buys on bid, sells on ask"));
	}

	/**
	 * Depends only on the account gate, not on any stored setting. It matches the condition
	 * buildDefaults uses to register "Pause Movement Indicator".
	 */
	public boolean isPauseIndicatorAvailable() {
		if (FeatureGate.hasProAccount()) {
			return true;
		}
		return false;
	}

	public boolean isPlHighlightEnabled() {
		// Reads "pl_highlight_enabled", whose default comes from ThemeRules.isBasicTrialAlt().
		return getSettings().getProperty("pl_highlight_enabled").getValue() == Boolean.TRUE;
	}

}
