/*
 * Draws a centred box of text rows, links and icon entries over a chart component and routes
 * actions on its entries back to itself. Subclasses fill the box by overriding addItems and react
 * to entries by overriding onAction. refresh clears the container, refills it and re-centres it
 * inside the bounds given to setBounds. Painting and every hit test answer nothing while the
 * overlay is hidden.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.ColorUtil;
import CVS.util.UrlBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

class InfoOverlay
        extends LifecycleObject {
    Component component;
    private boolean visible;
    private Rectangle bounds;
    private OverlayActionListener listener;
    private InfoBoxContainer label;
    private Color infoColor;
    private Color backgroundColor;
    private Font titleFont;
    private Font textFont;

    public InfoOverlay(Component component1) {
        component = component1;
        visible = false;
        bounds = new Rectangle();
        label = new InfoBoxContainer(this);
        infoColor = Color.WHITE;
        // Defaults used until applyColors runs; both fonts start as plain Verdana 12.
        backgroundColor = Color.BLUE;
        titleFont = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, 12.0f, FontStyle.STYLE_PLAIN);
        textFont = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, 12.0f, FontStyle.STYLE_PLAIN);
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        label.release();
        listener = null;
        super.release();
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Text colour comes from the "Information" setting. The link and icon colour restarts from
     * blue on each call and is brightness-adjusted only when the chart background is dark, so
     * repeated calls don't compound the adjustment.
     */
    public void applyColors(ChartSettings3 settings) {
        infoColor = settings.getColor("Information");
        Color bgColor = settings.getColor("Background");
        backgroundColor = Color.BLUE;
        if (ColorUtil.isDark(bgColor))
            backgroundColor = ColorUtil.adjustBrightness(backgroundColor);
        // Entries capture colours when added, so the box is rebuilt to pick up the new ones.
        refresh();
    }

    protected void refresh() {
        // Layout runs last because centring uses the container's size after the new entries are
        // in.
        clearItems();
        addItems();
        layoutLabel();
    }

    protected void addItems() {
        /* empty */
    }

    protected void clearItems() {
        label.clearItems();
    }

    protected void addText(String text) {
        addText(text, false);
    }

    /**
     * A true flag picks textFont and false picks titleFont; the shorter overloads use titleFont.
     */
    protected void addText(String text, boolean textFont) {
        label.addText(text, textFont ? this.textFont : titleFont, infoColor);
    }

    protected void addLink(String caption, UrlBuilder url) {
        addLink(caption, url, false);
    }

    /**
     * Links and icon entries are drawn in backgroundColor, not infoColor.
     */
    protected void addLink(String caption, UrlBuilder url, boolean textFont) {
        label.addLink(caption, url, textFont ? this.textFont : titleFont, backgroundColor);
    }

    protected void addIconText(String text, String icon, StringActionListener listener) {
        addIconText(text, icon, listener, false);
    }

    protected void addIconText(String text, String icon, StringActionListener listener, boolean textFont) {
        label.addIconText(text, icon, listener, textFont ? this.textFont : titleFont, backgroundColor);
    }

    protected void newRow() {
        addRow((byte) 0);
    }

    protected void addRow(byte style) {
        label.addRow(style);
    }

    /**
     * Unchanged bounds skip the re-layout.
     */
    public void setBounds(int x, int y, int width, int height) {
        if (bounds.x == x &&
                bounds.y == y &&
                bounds.width == width &&
                bounds.height == height)
            return;
        bounds.setBounds(x, y, width, height);
        layoutLabel();
    }

    private void layoutLabel() {
        int x;
        int y;
        // Centres by halving the spare space: bounds 200 wide and a label 120 wide give x =
        // bounds.x + 40. A label wider than the bounds gets a negative offset and overhangs both
        // sides equally.
        x = bounds.x + ((bounds.width - label.getWidth()) >> 1);
        y = bounds.y + ((bounds.height - label.getHeight()) >> 1);
        label.move(x, y);
    }

    public void paint(Graphics graphics, InteractionMode mode) {
        if (!visible)
            return;
        label.paint(graphics, mode);
    }

    public boolean isAnyActive() {
        if (!visible)
            return false;
        return label.isAnyActive();
    }

    public boolean isAnyToggled() {
        if (!visible)
            return false;
        return label.isAnyToggled();
    }

    public boolean hitTest(int x, int y) {
        if (!visible)
            return false;
        return label.hitTest(x, y);
    }

    public boolean isOnIcon(int x, int y) {
        if (!visible)
            return false;
        return label.isOnIcon(x, y);
    }

    public boolean isOnSelector(int x, int y) {
        if (!visible)
            return false;
        return label.isOnSelector(x, y);
    }

    /**
     * Created on first use and reused afterwards; release drops it, so a later call builds a new
     * one.
     */
    protected StringActionListener getListener() {
        if (listener == null)
            listener = new OverlayActionListener(this);
        return listener;
    }

    protected void onAction(String text) {
        /* empty */
    }
}
