/*
 * Lets users edit the orders table's colors as a property group with defaults, and stores them in
 * the default table settings on save. When the base content color changes, it derives the odd and
 * even row backgrounds, a shared foreground and a grid color. It then blends the matched-set,
 * spread and legs colors toward the new odd-row background. Every getSetting lookup uses the
 * display names registered in createSettings, so renaming a property means changing each string
 * that reads it.
 */
package CVS.enlt;

import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.model.TableSettings;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;

import java.awt.Color;

public class ColorTheme extends ModuleConfig {

    public ColorTheme(String name) {
        super(name);
    }

    @Override
    protected PropertyContainer createSettings() {
        PropertyGroup group = new PropertyGroup();

        PropertyFactory factory = PropertyFactory.getInstance();
        // Each property passed to the group's change listener is registered in the group, and the
        // model returned at the end exposes them by display name.
        PropertyVisitor visitor = group.getChangeListener();

        visitor.visit(factory.colorProperty("Even rows Background", new Color(0xf2f2f2)));
        visitor.visit(factory.colorProperty("Even rows Foreground", Color.BLACK));
        visitor.visit(factory.colorProperty("Odd rows Background", Color.WHITE));
        visitor.visit(factory.colorProperty("Odd rows Foreground", Color.BLACK));

        visitor.visit(factory.colorProperty("Odd Matched Set Color", new Color(0xFFFFDE)));
        visitor.visit(factory.colorProperty("Even Matched Set Color", new Color(0xDEFFDE)));

        visitor.visit(factory.colorProperty("Spread Color", new Color(0xFFFFDE)));
        visitor.visit(factory.colorProperty("Legs Color", new Color(0xDEFFDE)));

        // The default grid color is computed from the same pair used as the default odd and even
        // row backgrounds above, so the three defaults stay consistent.
        visitor.visit(factory.colorProperty("Table Grid Color",
                                            ThemeColors
                                                    .computeGridColorAgainst(Color.WHITE, new Color(0xf2f2f2))));
        return group.getModel();
    }

    @Override
    public void save() {
        // A fresh settings object receives only these nine colors and is then stored as the
        // default, so its other settings keep whatever a new instance starts with.
        OrdersTableSettings settings = new OrdersTableSettings();

        TableSettings columnSettings = settings.getColumnSettings();

        // Row colors are written under lower-case keys and the other colors under their property
        // names, so code reading the column settings must use these exact strings.
        columnSettings.setSetting("even background", getSetting("Even rows Background").getValue());
        columnSettings.setSetting("evan foreground", getSetting("Even rows Foreground").getValue());
        columnSettings.setSetting("odd background", getSetting("Odd rows Background").getValue());
        columnSettings.setSetting("odd foreground", getSetting("Odd rows Foreground").getValue());

        columnSettings.setSetting("Odd Matched Set Color", getSetting("Odd Matched Set Color").getValue());
        columnSettings.setSetting("Even Matched Set Color", getSetting("Even Matched Set Color").getValue());

        columnSettings.setSetting("Spread Color", getSetting("Spread Color").getValue());
        columnSettings.setSetting("Legs Color", getSetting("Legs Color").getValue());

        columnSettings.setSetting("Table Grid Color", getSetting("Table Grid Color").getValue());

        OrdersTableSettings.saveDefault(settings);
    }

    @Override
    protected void onColorsChanged(Color contentBase,
                                   boolean lighter,
                                   boolean alternatePair) {

        // foreground derived from the base color, used for both odd and even rows
        Color foreColor = ColorUtils.getAdjustedColor(contentBase, null, lighter);

        // modify content base color (for even rows) on demand
        Color evenBase = alternatePair ? ColorUtils
                .adjustForBackground(contentBase) : contentBase;

        // With alternatePair false, evenBase is contentBase itself, so the grid color is computed
        // from two equal colors.
        Color grid = ThemeColors
                .computeGridColorAgainst(contentBase, evenBase);

        // apply the computed colors
        getSetting("Odd rows Background").setValue(contentBase);
        getSetting("Even rows Background").setValue(evenBase);

        getSetting("Odd rows Foreground").setValue(foreColor);
        getSetting("Even rows Foreground").setValue(foreColor);

        getSetting("Table Grid Color").setValue(grid);

        // These colors are read from their current values and blended again, so repeated calls
        // compound the blend rather than starting from the defaults.
        adjustMatchedColors(contentBase);
        adjustSpreadColors(contentBase);
    }

    /**
     * Blends both matched-set colors toward the odd-row background and writes them back in place;
     * the casts require the stored values to be Colors.
     */
    private void adjustMatchedColors(Color oddRowsBackground) {
        Color oddRdr = (Color) getSetting("Odd Matched Set Color").getValue();
        Color odd = blendColor(oddRdr, oddRowsBackground);
        getSetting("Odd Matched Set Color").setValue(odd);

        Color evenRdr = (Color) getSetting("Even Matched Set Color").getValue();
        Color eve = blendColor(evenRdr, oddRowsBackground);
        getSetting("Even Matched Set Color").setValue(eve);
    }

    private void adjustSpreadColors(Color oddRowsBackground) {
        Color spreadRdr = (Color) getSetting("Spread Color").getValue();
        Color spread = blendColor(spreadRdr, oddRowsBackground);
        getSetting("Spread Color").setValue(spread);

        Color legRdr = (Color) getSetting("Legs Color").getValue();
        Color leg = blendColor(legRdr, oddRowsBackground);
        getSetting("Legs Color").setValue(leg);
    }

    /**
     * Passes a ratio of 0.35, or 1.0 when the background equals Color.white; Color.equals compares
     * the packed ARGB value, so a white with any other alpha takes 0.35, and blendColor must not
     * be null.
     */
    private Color blendColor(Color base, Color blendColor) {
        final double ratio = 0.35;

        if (!blendColor.equals(Color.white)) {
            return ColorUtil.blend(base, blendColor, ratio);
        } else {
            return ColorUtil.blend(base, blendColor, 1.0);
        }
    }
}
