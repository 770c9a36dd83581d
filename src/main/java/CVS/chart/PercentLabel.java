/*
 * Draws an integer percentage, clamped to 0..100, as bold digits followed by a plain "%" suffix,
 * centered in the label cell. setPercent stores the text and drops the cached metrics; the next
 * paint measures both strings with its graphics context and keeps the result until the value
 * changes.
 */
package CVS.chart;

import CVS.ComponentsV2.display.RenderingHintsCache;
import app.chart.popup.ChartColors;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.util.Map;
import java.util.Objects;

class PercentLabel extends LabelCell {
    private PercentLabelMetrics metrics;
    private int percent;
    private String text;
    private String suffix = "%";

    public PercentLabel(PlaybackPanel paintable) {
        super(paintable);
        Objects.requireNonNull(paintable);
        // Starts at -1 so that the setPercent(0) below differs from the current value and builds
        // the text; with the default 0 it would return early and leave text null.
        this.percent = -1;
        setPercent(0);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        super.release();
    }

    @Override
    public void paint(Graphics2D g, InteractionMode mode, int offsetX, int offsetY) {
        PercentLabelMetrics metrics = this.metrics;
        if (metrics == null) {
            metrics = measure(g);
            this.metrics = metrics;
        }
        Paint oldColor = g.getPaint();
        if (mode == InteractionMode.SELECTION) {
            g.setPaint(ChartColors.FOREGROUND);
        }
        // Width 60 and totalWidth 30 give an x shift of 15; a total wider than the cell gives a
        // negative shift, which moves the text left.
        int x = getX() + offsetX + ((getWidth() - metrics.totalWidth) >> 1);
        // The baseline sits at half of cell height plus text height: height 20 and text height 12
        // give 16.
        int y = getY() + offsetY + ((getHeight() + metrics.height) >> 1);
        g.setFont(getBoldFont());
        g.drawString(this.text, x, y);
        int x2 = x + metrics.textWidth + metrics.gap;
        g.setFont(getPlainFont());
        RenderingHintsCache rhCache = RenderingHintsCache.getInstance();
        Map hints = rhCache.getHints(g);
        // Only the suffix is drawn with the desktop hints; the hints read just before are put back
        // afterwards.
        rhCache.setHints(g, rhCache.getDesktopHints());
        g.drawString(this.suffix, x2, y);
        rhCache.setHints(g, hints);
        g.setPaint(oldColor);
    }

    private PercentLabelMetrics measure(Graphics2D g) {
        PercentLabelMetrics metrics = new PercentLabelMetrics(this);
        Dimension d = RenderingHintsCache.getInstance().getStringSize(g, getBoldFont(), this.text);
        metrics.textWidth = d.width;
        metrics.height = d.height;
        metrics.suffixWidth = RenderingHintsCache.getInstance().getStringSize(g, getPlainFont(), this.suffix).width;
        metrics.gap = 5;
        metrics.totalWidth = metrics.textWidth + metrics.gap + metrics.suffixWidth;
        return metrics;
    }

    public void setPercent(int value) {
        if (this.percent == value) {
            return;
        }
        // The clamp runs before the second comparison, so once 150 has been stored as 100, a later
        // call with 120 is also a no-op.
        int newValue = Math.min(Math.max(value, 0), 100);
        if (this.percent == newValue) {
            return;
        }
        this.percent = newValue;
        this.text = String.valueOf(this.percent);
        this.metrics = null;
    }
}
