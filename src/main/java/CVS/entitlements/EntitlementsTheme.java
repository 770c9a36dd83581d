/*
 * Holds the six color properties of the entitlements theme and keeps them consistent when the base
 * color or a row background changes. createSettings registers the properties by name. Those names
 * are the keys that save, the color setters, the theme editor and the preview table look up. save
 * copies the values into a fresh settings object's table settings and stores it as the defaults.
 */
package CVS.entitlements;

import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.ComponentsV2.model.TableSettings;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;

/**
 * Theme property model for Account Entitlements.
 */
public class EntitlementsTheme extends ModuleConfig {
    /**
     * Last foreground mode passed to onColorsChanged; the row foreground setters reuse it, so
     * later edits derive colors the same way. It is false before any call.
     */
    private boolean opposite;

    /**
     * Initializes the new instance of the model.
     */
    public EntitlementsTheme(String name) {
        super(name);
    }

    @Override
    protected PropertyContainer createSettings() {
        PropertyGroup group = new PropertyGroup();
        try {
            PropertyFactory factory = PropertyFactory.getInstance();

            // Each property is registered through the group's change listener; a failure part way
            // leaves the model with only the properties added so far.
            PropertyVisitor visitor = group.getChangeListener();
            //even rows colors settings
            Property pr = factory.colorProperty("Even rows Background", new Color(242, 242, 242)); //NO18N
            visitor.visit(pr);

            pr = factory.colorProperty("Even rows Foreground", Color.black); //NO18N
            visitor.visit(pr);
            //odd rows color settings
            pr = factory.colorProperty("Odd rows Background", Color.white); //NO18N
            visitor.visit(pr);

            pr = factory.colorProperty("Odd rows Foreground", Color.black); //NO18N
            visitor.visit(pr);
            //center cell foreground (values)
            pr = factory.colorProperty("Entitlement OFF color", Color.red); //NO18N
            visitor.visit(pr);

            pr = factory.colorProperty("Entitlement ON color", new Color(0, 0xa5, 0)); //NO18N
            visitor.visit(pr);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - create properties set for theme");
        }

        return group.getModel();
    }

    /**
     * Saves all theme properties to settings file as default.
     */
    @Override
    public void save() {
        try {
            AccountEntitlementsSettings set = new AccountEntitlementsSettings();

            // The theme's property names differ from the keys used in the table settings, so each
            // value is mapped explicitly.
            TableSettings table = set.getColumns();
            table.setSetting("even background", getSetting("Even rows Background").getValue()); //NO18N
            table.setSetting("evan foreground", getSetting("Even rows Foreground").getValue()); //NO18N
            table.setSetting("odd background", getSetting("Odd rows Background").getValue()); //NO18N
            table.setSetting("odd foreground", getSetting("Odd rows Foreground").getValue()); //NO18N
            table.setSetting("negative value color", getSetting("Entitlement OFF color").getValue()); //NO18N
            table.setSetting("positive value color", getSetting("Entitlement ON color").getValue()); //NO18N
            // A new settings object is used, so only these six values come from the theme and
            // everything else is whatever the new object holds.
            AccountEntitlementsSettings.saveDefaults(set);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - save the settings as default, accessed from theme");
        }
    }

    /**
     * Sets foreground color of even rows.
     *
     * @param clr new color
     */
    protected void setEvenRowsForeground(Color clr) {
        try {
            // The property receives a color derived from the argument, not the argument itself;
            // the editor passes the even row background here.
            Color clr0 = ColorUtils.getAdjustedColor(clr, null, opposite);
            Property pr = getSetting("Even rows Foreground");
            pr.setValue(clr0);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - set even rows fg in theme");
        }
    }

    /**
     * Sets foreground color of odd rows.
     *
     * @param clr new color
     */
    protected void setOddRowsForeground(Color clr) {
        try {
            // Same derivation for odd rows, from the odd row background that the editor passes.
            Color clr0 = ColorUtils.getAdjustedColor(clr, null, opposite);
            Property pr = getSetting("Odd rows Foreground"); //NO18N
            pr.setValue(clr0);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - set odd rows fg in theme");
        }
    }

    /**
     * Sets all theme properties to specified colors.
     *
     * @param clr base color
     * @param fg get opposite color
     * @param adj does color adjustment to certain depth
     */
    @Override
    protected void onColorsChanged(Color clr, boolean fg, boolean adj) {
        try {
            opposite = fg;
            // Both row foregrounds are derived from the base color, even though even rows may get
            // an adjusted background.
            Color clr0 = ColorUtils.getAdjustedColor(clr, null, fg);
            // With adj false, both row backgrounds get the base color.
            Color clr1 = adj ? ColorUtils.adjustForBackground(clr) : clr;

            Color clr2 = Color.red;
            // The OFF and ON colors start at red and green and are moved away from the base color
            // only when they are too similar to it.
            if (ColorUtil.isTooSimilar(clr, clr2)) {
                clr2 = ColorUtil.adjustAway(clr, clr2);
            }

            Color clr20 = new Color(0, 0xa5, 0);
            if (ColorUtil.isTooSimilar(clr, clr20)) {
                clr20 = ColorUtil.adjustAway(clr, clr20);
            }

            Property cpp = getSetting("Odd rows Background"); //NO18N
            cpp.setValue(clr);
            cpp = getSetting("Even rows Background"); //NO18N
            cpp.setValue(clr1);
            cpp = getSetting("Odd rows Foreground"); //NO18N
            cpp.setValue(clr0);
            cpp = getSetting("Even rows Foreground"); //NO18N
            cpp.setValue(clr0);

            cpp = getSetting("Entitlement OFF color"); //NO18N
            cpp.setValue(clr2);
            cpp = getSetting("Entitlement ON color"); //NO18N
            cpp.setValue(clr20);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - set base color in theme");
        }
    }
}
