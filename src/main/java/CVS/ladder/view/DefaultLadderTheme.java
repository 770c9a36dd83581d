/*
 * Defines a ladder's named color settings with fixed defaults and recomputes them when the
 * surrounding theme changes. createSettings registers every color through buildTheme.
 * onColorsChanged then derives the row backgrounds from the neutral background and moves each
 * fixed accent color away from both row backgrounds when it is too similar to either. The dark
 * flag stored there is read later by the foreground setters, so they follow the most recent theme.
 * Setting names act as lookup keys and must match exactly between buildTheme and getSetting.
 */
package CVS.ladder.view;

import CVS.ComponentsV2.ThemeColors;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;

import java.awt.Color;

public abstract class DefaultLadderTheme extends ModuleConfig {
	private boolean dark;

	public DefaultLadderTheme(String moduleName) {
		super(moduleName);
	}

	@Override
	protected PropertyContainer createSettings() {
		PropertyGroup group = new PropertyGroup();
		
		return buildTheme(group);
	}

	/**
	 * Adds the default ladder color settings to the given group
	 * @return the group's model
	 */
	protected PropertyContainer buildTheme(PropertyGroup group) {
		PropertyFactory pf = PropertyFactory.getInstance();
		PropertyVisitor c = group.getChangeListener();

		// Each color property is registered through the group's visitor; the group's model,
		// returned at the end, holds them under these names.
		c.visit(pf.colorProperty("Odd row bg color", Color.WHITE));
		c.visit(pf.colorProperty("Odd row fg color", Color.BLACK));
		c.visit(pf.colorProperty("Even row bg color", new Color(242, 242, 242)));
		c.visit(pf.colorProperty("Even row fg color", Color.BLACK));

		c.visit(pf.colorProperty("Last price cell bg color", new Color(204, 255, 255)));
		c.visit(pf.colorProperty("Last price cell fg color", new Color(0, 0, 153)));

		c.visit(pf.colorProperty("Ask size bg color", ThemeColors.ERROR_RED));
		c.visit(pf.colorProperty("Ask size fg color", ThemeColors.ON_ERROR_TEXT));
		c.visit(pf.colorProperty("Bid size bg color", ThemeColors.INFO_BLUE));
		c.visit(pf.colorProperty("Bid size fg color", ThemeColors.ON_INFO_TEXT));

		c.visit(pf.colorProperty("High bg color", ThemeColors.SUCCESS_GREEN));
		c.visit(pf.colorProperty("High fg color", ThemeColors.ON_SUCCESS_TEXT));
		c.visit(pf.colorProperty("Low bg color", ThemeColors.ALARM_RED));
		c.visit(pf.colorProperty("Low fg color", ThemeColors.ON_ALARM_TEXT));

		c.visit(pf.colorProperty("Buy order color", Color.BLUE));
		c.visit(pf.colorProperty("Sell order color", Color.RED));
		c.visit(pf.colorProperty("Agregate color", Color.GREEN.darker()));
		c.visit(pf.colorProperty("PL gain color", new Color(153, 255, 102)));
		c.visit(pf.colorProperty("PL loss color", new Color(255, 102, 102)));
		c.visit(pf.colorProperty("PL breakeven color", new Color(204, 204, 255)));
		c.visit(pf.colorProperty("Tooltip box color", new Color(255, 255, 153)));
		c.visit(pf.colorProperty("Tooltip text color", Color.BLACK));
	
		// The default grid color is derived from the two default row backgrounds, white and light
		// grey.
		c.visit(pf.colorProperty("Table Grid Color", ThemeColors.computeGridColorAgainst(
				Color.WHITE, new Color(242, 242, 242))));
		return group.getModel();
	}

	/**
	 * The proposed color goes through ColorUtils.getAdjustedColor with no reference color and the
	 * current dark flag before it is stored.
	 */
	public void setOddRowForeground(Color proposed) {
		Color fg = ColorUtils.getAdjustedColor(proposed, null, dark);
		getSetting("Odd row fg color").setValue(fg);
	}

	public void setEvenRowForeground(Color proposed) {
		Color fg = ColorUtils.getAdjustedColor(proposed, null, dark);
		getSetting("Even row fg color").setValue(fg);
	}
	
	public void setLastPriceForeground(Color proposed) {
		// Starts from the default dark blue, which is stored unchanged unless the proposed color
		// is similar to a stored row background.
		Color fg = new Color(0, 0, 153);
		// adjust if needed
		if (ColorUtil.isSimilar(proposed,
				(Color) getSetting("Odd row bg color").getValue())) {
			// When the proposed color is similar to the odd row, it is replaced by its contrast
			// color, so the even-row check below compares that contrast color rather than the
			// original.
			proposed = ColorUtil.contrastColor(proposed);
			fg = ColorUtils.getAdjustedColor(proposed, fg, dark);
		}
		if (ColorUtil.isSimilar(proposed,
				(Color) getSetting("Even row bg color").getValue())) {
			fg = ColorUtils.getAdjustedColor(ColorUtil.contrastColor(proposed), fg, dark);
		}
		// else do nothing
		getSetting("Last price cell fg color").setValue(fg);
	}
	
	@Override
	protected void onColorsChanged(Color neutralBackground, boolean isDark,
			boolean adjust) {
		// update the color palette
		dark = isDark;

		Color bg1 = neutralBackground;
		// Without adjust, both row backgrounds are the same color, so each accent below is tested
		// twice against one background and may be adjusted twice.
		Color bg2 = adjust ? ColorUtils.adjustForBackground(bg1) : neutralBackground;
		Color tooltipBG = ColorUtils.pickHighlight(bg1);
		Color lastPriceBG = new Color(204, 255, 255);
		Color fg = ColorUtils.getAdjustedColor(bg1, null, isDark);
		
		// Runs before the row backgrounds are written below, so its similarity checks read the row
		// backgrounds stored before this call.
		setLastPriceForeground(lastPriceBG);

		Color buyColor = Color.BLUE;
		// Each accent is checked against the odd background first, then its possibly adjusted
		// value is checked against the even one.
		if (ColorUtil.isSimilar(buyColor, bg1))
			buyColor = ColorUtils.adjustForBackground(buyColor);
		if (ColorUtil.isSimilar(buyColor, bg2))
			buyColor = ColorUtils.adjustForBackground(buyColor);

		Color sellColor = Color.RED;
		if (ColorUtil.isSimilar(sellColor, bg1))
			sellColor = ColorUtils.adjustForBackground(sellColor);
		if (ColorUtil.isSimilar(sellColor, bg2))
			sellColor = ColorUtils.adjustForBackground(sellColor);

		Color admixtureColor = Color.GREEN.darker().darker();
		if (ColorUtil.isSimilar(admixtureColor, bg1))
			admixtureColor = ColorUtils.adjustForBackground(admixtureColor);
		if (ColorUtil.isSimilar(admixtureColor, bg2))
			admixtureColor = ColorUtils.adjustForBackground(admixtureColor);

		Color plGainColor = new Color(153, 255, 102);
		if (ColorUtil.isSimilar(plGainColor, bg1))
			plGainColor = ColorUtils.adjustForBackground(plGainColor);
		if (ColorUtil.isSimilar(plGainColor, bg2))
			plGainColor = ColorUtils.adjustForBackground(plGainColor);

		Color plLossColor = new Color(255, 102, 102);
		if (ColorUtil.isSimilar(plLossColor, bg1))
			plLossColor = ColorUtils.adjustForBackground(plLossColor);
		if (ColorUtil.isSimilar(plLossColor, bg2))
			plLossColor = ColorUtils.adjustForBackground(plLossColor);

		Color plBreakevenColor = new Color(204, 204, 255);
		if (ColorUtil.isSimilar(plBreakevenColor, bg1))
			plBreakevenColor = ColorUtils.adjustForBackground(plBreakevenColor);
		if (ColorUtil.isSimilar(plBreakevenColor, bg2))
			plBreakevenColor = ColorUtils.adjustForBackground(plBreakevenColor);
		
		// The grid color is computed from the new pair of row backgrounds, the same way the
		// default was derived.
		Color gridColor = ThemeColors.computeGridColorAgainst(bg1, bg2);
		// update the colors
		getSetting("Odd row bg color").setValue(bg1);
		getSetting("Even row bg color").setValue(bg2);

		// Both row foregrounds share one color derived from bg1.
		getSetting("Odd row fg color").setValue(fg);
		getSetting("Even row fg color").setValue(fg);

		getSetting("Last price cell bg color").setValue(lastPriceBG);

		getSetting("Buy order color").setValue(buyColor);
		getSetting("Sell order color").setValue(sellColor);
		getSetting("Agregate color").setValue(admixtureColor);

		getSetting("PL gain color").setValue(plGainColor);
		getSetting("PL loss color").setValue(plLossColor);
		getSetting("PL breakeven color").setValue(plBreakevenColor);

		getSetting("Tooltip box color").setValue(tooltipBG);
		
		getSetting("Table Grid Color").setValue(gridColor);
	}
}
