/*
 * Depth-of-market preferences: extends the ladder preferences with this view's defaults, including
 * price-column row colors, volume and trades columns, trading-range colors and several toggles.
 * fireUpdated keeps the price-column colors equal to the general row colors, and importColors
 * calls it after the base import. Most other public methods are thin aliases that forward to
 * inherited getters and setters.
 */
package CVS.q.q.depthofmarket;

import CVS.FeatureGate;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ladder.view.DefaultLadderTheme;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.theme.ThemeRules;
import CVS.theme.ThemeSet;

import java.awt.Color;

import javax.swing.JComponent;

public class DomSettings extends MarketDepthPreferences
{

    public DomSettings()
    {
        super();
    }

    /**
     * Adds each default through the group's change listener after the inherited defaults, then
     * returns the group's model; Mark Combined Sizes and the trading-range settings take their
     * defaults from ThemeRules.
     */
    @Override
    protected PropertyContainer buildDefaults(PropertyGroup group)
    {
        super.buildDefaults(group);

        PropertyFactory factory = PropertyFactory.getInstance();
        PropertyVisitor container = group.getChangeListener();

        container.visit(factory.boolProperty("Pause", false));


        // The price column starts gray with white text on both row kinds; fireUpdated later
        // overwrites these four from the row colors.
        container.visit(factory.colorProperty("odd row bg color price column", new Color(102, 102, 102)));
        container.visit(factory.colorProperty("odd row fg color price column", Color.WHITE));
        container.visit(factory.colorProperty("even row bg color price column", new Color(102, 102, 102)));
        container.visit(factory.colorProperty("even row fg color price column", Color.WHITE));

        container.visit(factory.boolProperty("Show Mini Chart", true));

        // Present only for premium accounts.
        if (FeatureGate.hasPremiumAccount())
        {
            container.visit(factory.boolProperty("Pause Movement Indicator", false));
        }

        container.visit(factory.boolProperty("Show Volume Column", true));
        container.visit(factory.colorProperty("Volume Level Color", new Color(179, 179, 217)));
        container.visit(factory.boolProperty("Show Volume Number", true));


        /* enable order trades column */
        container.visit(factory.boolProperty("Show Trades Column", true));
        container.visit(factory.colorProperty("Trade Level Color", new Color(141, 241, 116)));
        container.visit(factory.boolProperty("Show Trades Number", true));

        container.visit(factory.boolProperty("Show Cancel Button in Orders Column", false));
        container.visit(factory.boolProperty("enable order tooltip", false));


        /* Mark combined sizes */
        container.visit(factory.boolProperty("Mark Combined Sizes", ThemeRules.isMidTierAltMode()));

        // One ThemeSet supplies the on/off default and all three trading-range colors.
        ThemeSet ts = ThemeRules.standardColors();
        container.visit(factory.boolProperty("show trading rage", ts.isEnabled()));
        container.visit(factory.colorProperty("trading range fg color", ts.border()));
        container.visit(factory.colorProperty("inside range bg color", ts.secondary()));
        container.visit(factory.colorProperty("outside range bg color", ts.primary()));

        container.visit(factory.boolProperty("id_use_same_account", false));

        return group.getModel();
    }

    @Override
    public Object clone()
    {
        // A fresh instance builds its own defaults, then receives this object's settings, so the
        // copy starts from the same values.
        DomSettings other = new DomSettings();
        other.applySettings(getSettings());
        return other;
    }

    @Override
    public void importColors(DefaultLadderTheme other)
    {
        // Price column colors then follow the row colors just imported.
        super.importColors(other);
        fireUpdated();
    }

    // Copies the row colors onto the price column colors.
    public void fireUpdated()
    {
        // Each price column color takes the value of its matching row color; the four steps are
        // independent, so their order does not matter.
        PropertyContainer container = getSettings();

        container.getProperty("even row bg color price column").setValue(
                container.getProperty("even row bg color").getValue());

        container.getProperty("even row fg color price column").setValue(
                container.getProperty("even row fg color").getValue());

        container.getProperty("odd row bg color price column").setValue(
                container.getProperty("odd row bg color").getValue());

        container.getProperty("odd row fg color price column").setValue(
                container.getProperty("odd row fg color").getValue());
    }

    /** The editor of the named setting, as getEditor. */
    public JComponent getComponent(String name)
    {
        return getEditor(name);
    }

    public PropertyContainer getProperties()
    {
        return getSettings();
    }

    public boolean isFlagSet(String name)
    {
        return getBoolean(name);
    }

    public void setFlag(String name, boolean set)
    {
        setBoolean(name, set);
    }

    /** The fonts of the fields. */
    public FontSettings getFontSettings()
    {
        return getFieldsHolder();
    }

    /** The fonts of the table. */
    public FontSettings getSecondaryFontSettings()
    {
        return getTableHolder();
    }

    /**
     * Reads the same boolean as isFlagSet, so the two always agree.
     */
    public boolean isFlagEnabled(String name)
    {
        return getBoolean(name);
    }

    /** Orders go to the chosen place account only while the default account is overridden. */
    public boolean isTradingEnabled()
    {
        return isOverrideDefaultAccount();
    }

    /**
     * Same test as isTradingEnabled.
     */
    public boolean isAccountSelectionEnabled()
    {
        return isOverrideDefaultAccount();
    }

    /** Copies the given values in and tells the listeners, as applySettings. */
    public void applyProperties(PropertyContainer source)
    {
        applySettings(source);
    }
}
