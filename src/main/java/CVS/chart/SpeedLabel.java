/*
 * Draws an integer speed in bold followed by the plain label "t / s", centered in the label cell.
 * setSpeed stores the text and drops the cached metrics; the next paint measures both strings
 * again and keeps them until the speed changes.
 */
package CVS.chart;

import CVS.ComponentsV2.display.RenderingHintsCache;
import app.chart.popup.ChartColors;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.util.Map;
import java.util.Objects;

class SpeedLabel extends LabelCell {
    private String label;
    private int speed;
    private SpeedLabelMetrics speedLabelMetrics;
    private String text;

    public SpeedLabel(PlaybackPanel paintable) {
        super(paintable);
        this.label = "t / s";
        Objects.requireNonNull(paintable);
        // speed is still 0 here, so 10 passes the equality check and builds the text, which is
        // null until this call.
        setSpeed(10);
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
        SpeedLabelMetrics metrics = this.speedLabelMetrics;
        if (metrics == null) {
            metrics = measure(g);
            this.speedLabelMetrics = metrics;
        }
        Paint oldColor = g.getPaint();
        if (mode == InteractionMode.SELECTION) {
            g.setPaint(ChartColors.FOREGROUND);
        }
        // Centered the same way as PercentLabel: width 80 and totalWidth 50 give an x shift of 15.
        int x = getX() + offsetX + ((getWidth() - metrics.totalWidth) >> 1);
        int y = getY() + offsetY + ((getHeight() + metrics.height) >> 1);
        // Unlike PercentLabel, both strings are drawn under the desktop hints, and the previous
        // hints are restored after the label.
        RenderingHintsCache rhCache = RenderingHintsCache.getInstance();
        Map hints = rhCache.getHints(g);
        rhCache.setHints(g, rhCache.getDesktopHints());
        g.setFont(getBoldFont());
        g.drawString(this.text, x, y);
        int x2 = x + metrics.textWidth + metrics.gap;
        g.setFont(getPlainFont());
        g.drawString(this.label, x2, y);
        rhCache.setHints(g, hints);
        g.setPaint(oldColor);
    }

    private SpeedLabelMetrics measure(Graphics2D g) {
        SpeedLabelMetrics metrics = new SpeedLabelMetrics(this);
        Dimension d = RenderingHintsCache.getInstance().getStringSize(g, getBoldFont(), this.text);
        metrics.textWidth = d.width;
        metrics.height = d.height;
        metrics.suffixWidth = RenderingHintsCache.getInstance().getStringSize(g, getPlainFont(), this.label).width;
        metrics.gap = 5;
        metrics.totalWidth = metrics.textWidth + metrics.gap + metrics.suffixWidth;
        return metrics;
    }

    /**
     * No clamping: any int, negative ones included, is shown exactly as String.valueOf renders it.
     */
    public void setSpeed(int speed) {
        if (this.speed == speed) {
            return;
        }
        this.speed = speed;
        this.text = String.valueOf(speed);
        this.speedLabelMetrics = null;
    }

    public int getSpeed() {
        return this.speed;
    }
}
