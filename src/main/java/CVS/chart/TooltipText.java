/*
 * Text leaf of the tooltip layout that sizes itself from font metrics: the string's width and the
 * font's line height. Font and color are copied from the tooltip at construction and changed only
 * through setFont and setColor. paint draws with the desktop rendering hints and restores the
 * previous hints afterwards.
 */
package CVS.chart;

import CVS.ComponentsV2.display.RenderingHintsCache;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

class TooltipText extends TooltipElement {

    private String text;
    private Font font;
    private Color color;

    public TooltipText(ChartTooltip tooltip, String _text) {
        super(tooltip);
        if (tooltip == null) throw new NullPointerException();
        text = _text;
        // Copied once; later changes to the tooltip's font or color need setFont or setColor.
        font = tooltip.font;
        color = tooltip.textColor;
        updateSize();
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        text = null;
        super.release();
    }

    private void updateSize() {
        FontMetrics fm;
        // Once released, the text is null and the last size is kept.
        if (text == null) return;
        fm = FontSizeController.fontMetricsFor(font);
        setSize(fm.stringWidth(text), fm.getHeight());
    }

    public void setText(String t) {
        text = t;
        updateSize();
    }

    public void setFont(Font font) {
        this.font = font;
        updateSize();
    }

    public void setColor(Color color) {
        // Color does not affect size, so no resize is needed.
        this.color = color;
    }

    @Override
    public void paint(Graphics g, InteractionMode mode) {

        String s = text;
        Font f = font;

        // Empty text, or no font, draws nothing.
        if (s == null || s.length() == 0 || f == null) return;

        g.setFont(f);

        if (color != null) {

            // In selection mode the text is drawn in the background color.
            if (mode == InteractionMode.SELECTION) {
                g.setColor(ChartColors.BACKGROUND);
            } else {
                g.setColor(color);
            }

        }

        Graphics2D g2d = (Graphics2D) g;
        RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
        Map prevHints = hintsCache.getHints(g2d);

        hintsCache.setHints(g2d, hintsCache.getDesktopHints());
        // The baseline is y + h - (h - size) / 2. For example, y = 10, height 16 and font size 12
        // give 10 + 16 - 2 = 24.
        g.drawString(s, getX(),
                getY() + getHeight() - ((getHeight() - f.getSize()) >> 1));
        // The previous hints are restored so later painting on the same graphics is not affected.
        hintsCache.setHints(g2d, prevHints);

    }

}
