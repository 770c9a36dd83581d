/*
 * Holds the colours, on/off switches, font and alpha composite used to draw positions, each in an
 * array indexed by the ordinal of its enum key. The constructor fills fixed defaults. refresh then
 * copies values from a ViewContext's chart and order-entry settings, but only when their combined
 * start-time stamp has changed since the last copy. Getters index the arrays directly, so a key
 * added to an enum without a default here reads as null or false.
 */
package CVS.chart.order;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.chart.ChartSettings3;
import CVS.chart.orderentry.ChartPluginSettings;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;

class OverlayStyle extends LifecycleObject {

    private Color[] colors;
    private boolean[] enabled;
    private Font[] fonts;
    private Composite[] composites;
    /**
     * Larger of the two settings' start times at the last copy; it starts at 0, so a first refresh
     * whose stamp is also 0 keeps the defaults.
     */
    private long lastStamp;

    public OverlayStyle() {
        colors = new Color[PaintRole.values().length];
        colors[PaintRole.TEXT.ordinal()] = Color.BLACK;
        colors[PaintRole.LONG.ordinal()] = Color.BLUE;
        colors[PaintRole.SHORT.ordinal()] = Color.RED;
        colors[PaintRole.BORDER.ordinal()] = Color.WHITE;
        colors[PaintRole.BOX.ordinal()] = Color.WHITE;
        enabled = new boolean[ToggleOption.values().length];
        enabled[ToggleOption.SHOW_POSITIONS.ordinal()] = true;
        enabled[ToggleOption.SHOW_QUANTITIES.ordinal()] = true;
        fonts = new Font[FontRole.values().length];
        fonts[FontRole.POSITIONS.ordinal()] = createFont(14);
        composites = new Composite[CompositeRole.values().length];
        // Alpha 0.0 until refresh supplies the configured transparency.
        composites[CompositeRole.POSITIONS.ordinal()] = createComposite(0.0f);
        lastStamp = 0;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        super.release();
    }

    public Color getColor(PaintRole role) {
        return colors[role.ordinal()];
    }

    public Font getFont(FontRole role) {
        return fonts[role.ordinal()];
    }

    public Composite getComposite(CompositeRole role) {
        return composites[role.ordinal()];
    }

    public boolean isEnabled(ToggleOption option) {
        return enabled[option.ordinal()];
    }

    public void refresh(ViewContext host) {
        ChartSettings3 chartSettings = host.getDataset().getDrawing();
        ChartPluginSettings pluginSettings = host.getDataset().getOrderEntrySettings();
        // Only the larger start time counts, so a change to the smaller one alone leaves the stamp
        // equal and skips the copy.
        long newStamp = Math.max(chartSettings.getStartTime(), pluginSettings.getStartTime());
        if (lastStamp != newStamp) {
            lastStamp = newStamp;
            // SHOW_QUANTITIES is not read here and keeps its constructor value.
            enabled[ToggleOption.SHOW_POSITIONS.ordinal()] = pluginSettings.getBoolean("Show Positions on the Chart");
            colors[PaintRole.LONG.ordinal()] = pluginSettings.getColor("Buy");
            colors[PaintRole.SHORT.ordinal()] = pluginSettings.getColor("Sell");
            colors[PaintRole.TEXT.ordinal()] = pluginSettings.getColor("Pos Text");
            // Border and box both take the chart background colour.
            colors[PaintRole.BORDER.ordinal()] = chartSettings.getColor("Background");
            colors[PaintRole.BOX.ordinal()] = chartSettings.getColor("Background");
            int transparency = pluginSettings.getInt("Ord Transp");
            // Transparency is read as a percentage: 60 becomes alpha 0.6.
            composites[CompositeRole.POSITIONS.ordinal()] = createComposite(transparency / 100f);
            int fontSize = chartSettings.getInt("Font size");
            fonts[FontRole.POSITIONS.ordinal()] = createFont(fontSize);
        }
    }

    private Composite createComposite(float alpha) {
        return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
    }

    private Font createFont(int fontSize) {
        return FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), fontSize);
    }

}
