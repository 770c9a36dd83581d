/*
 * Holds the drawing style for order lines in arrays indexed by enum ordinal, one per role enum,
 * plus a boolean array for the display options. The constructor fills defaults;
 * update(ViewContext) replaces flags, colors, composites and the font from the plugin, drawing and
 * tooltip settings, but only when the newer of two settings start times differs from the last one
 * applied. Readers get the instances stored in the arrays directly.
 */
package CVS.chart.order;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.chart.ChartSettings3;
import CVS.chart.orderentry.ChartPluginSettings;
import CVS.order.tooltip.TooltipSettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Stroke;

class OrdersStyle extends LifecycleObject {

    /**
     * Start time of the last applied settings; it starts at 0, so a stamp of 0 never triggers a
     * reload.
     */
    private long lastUpdate;
    private Color[] colors;
    private boolean[] flags;
    private Stroke[] strokes;
    private Composite[] composites;
    private Font[] fonts;

    public OrdersStyle() {

        // Each array is sized from values().length, so a new enum constant grows its array but
        // stays null, or false for flags, until given a value.
        colors = new Color[ColorRole.values().length];
        colors[ColorRole.TEXT.ordinal()] = Color.BLACK;
        colors[ColorRole.BUY.ordinal()] = Color.BLUE;
        colors[ColorRole.SELL.ordinal()] = Color.RED;
        colors[ColorRole.BOX.ordinal()] = Color.WHITE;

        flags = new boolean[DisplayOption.values().length];
        flags[DisplayOption.SHOW_ORDERS.ordinal()] = true;
        flags[DisplayOption.SHOW_ORDERS_OUTSIDE_VIEWPORT.ordinal()] = false;
        flags[DisplayOption.SHOW_QUANTITIES.ordinal()] = true;
        flags[DisplayOption.SHOULD_RESCALE_TO_FIT.ordinal()] = true;

        strokes = new Stroke[StrokeRole.values().length];
        strokes[StrokeRole.ORDERS.ordinal()] = createStroke(1);

        composites = new Composite[CompositeRole2.values().length];
        // Both composites have alpha 0 until update applies the transparency settings.
        composites[CompositeRole2.ORDERS.ordinal()] =
                createComposite(0);
        composites[CompositeRole2.TOOLTIP.ordinal()] =
                createComposite(0);

        fonts = new Font[FontRole2.values().length];
        fonts[FontRole2.ORDERS.ordinal()] =
                createFont(14);

        lastUpdate = 0;
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        super.release();
    }

    public Color colorFor(ColorRole role) {
        return colors[role.ordinal()];
    }

    public Font fontFor(FontRole2 role) {
        return fonts[role.ordinal()];
    }

    public boolean isEnabled(DisplayOption option) {
        return flags[option.ordinal()];
    }

    public Composite compositeFor(CompositeRole2 role) {
        return composites[role.ordinal()];
    }

    public void update(ViewContext host) {

        ChartSettings3 drawSettings = host.getDataset().getDrawing();
        ChartPluginSettings pluginSettings = host.getDataset().getOrderEntrySettings();
        TooltipSettings tooltipSettings = host.getDataset().getTooltipSettings();

        // Either source changing its start time triggers a full reload: drawing 500 and plugin 700
        // give stamp 700, and a later call with the same times skips.
        long stamp = Math.max(drawSettings.getStartTime(),
                pluginSettings.getStartTime());

        if (lastUpdate != stamp) {
            lastUpdate = stamp;

            // SHOW_QUANTITIES is not reread here and keeps its default.
            flags[DisplayOption.SHOW_ORDERS.ordinal()] =
                    pluginSettings.getBoolean("Show Orders on the Chart");

            flags[DisplayOption.SHOW_ORDERS_OUTSIDE_VIEWPORT.ordinal()] =
                    pluginSettings.getBoolean("Show Orders And Positions Outside Visible Timeframe");

            flags[DisplayOption.SHOULD_RESCALE_TO_FIT.ordinal()] =
                    pluginSettings.isRescaleToFit();

            colors[ColorRole.BUY.ordinal()] = pluginSettings.getColor("Buy");
            colors[ColorRole.SELL.ordinal()] = pluginSettings.getColor("Sell");
            colors[ColorRole.TEXT.ordinal()] = pluginSettings.getColor("Ord Text");
            colors[ColorRole.BOX.ordinal()] = drawSettings.getColor("Background");

            // The setting is a percentage turned into alpha: 40 gives 0.4;
            // AlphaComposite.getInstance throws IllegalArgumentException for values outside 0 to
            // 100.
            int ordersTransparency = pluginSettings.getInt("Ord Transp");
            composites[CompositeRole2.ORDERS.ordinal()] = createComposite(ordersTransparency / 100f);

            int tooltipTransparency = tooltipSettings.getInt("Tooltips Transp");
            composites[CompositeRole2.TOOLTIP.ordinal()] = createComposite(tooltipTransparency / 100f);

            int fontSize = drawSettings.getInt("Font size");
            fonts[FontRole2.ORDERS.ordinal()] = createFont(fontSize);
        }
    }

    private Stroke createStroke(float width) {
        return new BasicStroke(1, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER);
    }

    private Composite createComposite(float alpha) {
        return java.awt.AlphaComposite.getInstance(
                java.awt.AlphaComposite.SRC_OVER, alpha);
    }

    /**
     * Derives the plain default font at the given size through FontFactory.
     */
    private Font createFont(int size) {
        return FontFactory.deriveFontBySize(
                FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN),
                size);
    }
}
