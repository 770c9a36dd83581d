/*
 * Draws a filled sparkline of recent values inside a table cell. loadSeries copies up to keep of
 * the newest non-NaN values from a DoubleRingBuffer while holding its monitor, and records their
 * minimum and maximum. paintComponent draws the normal cell and then drawValues. drawValues scales
 * each value into the bounds rectangle and fills the area under the line, two pixels per sample.
 * The bounds start at 80 by 18 at the origin and are changed through the four setters.
 */
package CVS.ComponentsV2.renderers;

import CVS.collections.DoubleRingBuffer;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableCellRenderer;

public class SparklineRenderer extends DefaultTableCellRenderer {

    private final Rectangle bounds;
    /**
     * Holds boxed Doubles; emptied and refilled on each loadSeries.
     */
    private final List values = new ArrayList(80);
    /**
     * Start-up values chosen so that the first loaded value replaces both; they are reset on every
     * load.
     */
    private double minValue = Double.MAX_VALUE;
    private double maxValue = -Double.MAX_VALUE;
    private boolean dirty;

    public SparklineRenderer() {
        bounds = new Rectangle(0, 0, 80, 18);
        dirty = false;
    }

    public void setX(int newX) {
        bounds.x = newX;
    }

    public void setY(int newY) {
        bounds.y = newY;
    }

    public void setWidth(int newWidth) {
        bounds.width = newWidth;
    }

    public void setHeight(int newHeight) {
        bounds.height = newHeight;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        drawValues(g);
    }

    // Fills the area under the series, two pixels per value, scaled between the min and max values.
    public void drawValues(Graphics g) {
        // With nothing loaded, only the default cell background shows.
        if (values.isEmpty()) {
            return;
        }
        g.setColor(getForeground());
        // Leaves a one-pixel margin inside the bounds; bh drops one pixel at the top and one at
        // the bottom.
        int bl = bounds.x + 1;
        int bt = bounds.y + 1;
        int bh = bounds.height - 2;
        double range = maxValue - minValue;
        // Higher values sit nearer the top. Example: bh 16, range 10 to 20, value 15 gives 16 -
        // round(16*5/10) = 8, so the point is 8 pixels below bt. The maximum lands at 0 and the
        // minimum at 16.
        int firstValue = bh - (int) Math.round(bh * ((double) values.get(0) - minValue) / range);
        // The first sample has no previous point, so it is drawn as a vertical line from its level
        // down to the baseline.
        g.drawLine(bl, bt + firstValue, bl, bt + bh);
        int prev = firstValue;
        for (int i = 1; i < values.size(); ++i) {
            int curr = bh - (int) Math.round(bh * ((double) values.get(i) - minValue) / range);
            // Each quad runs from x = bl+2i-2 to bl+2i, from the previous level to the current
            // one, and closes one pixel below the baseline. Example: i=1 covers bl to bl+2.
            g.fillPolygon(new int[]{bl + (i << 1) - 2, bl + (i << 1) - 2, bl + (i << 1), bl + (i << 1)}, new int[]{bt + bh + 1, bt + prev, bt + curr, bt + bh + 1}, 4);
            prev = curr;
        }
    }

    // Copies the latest values (at most keep of them), skipping NaN, and tracks their range.
    public void loadSeries(DoubleRingBuffer data, int keep) {
        // Resetting before the null check means a null buffer leaves an empty series, and nothing
        // is drawn.
        minValue = Double.MAX_VALUE;
        maxValue = -Double.MAX_VALUE;
        values.clear();
        if (data == null) {
            return;
        }
        // Holds the buffer's monitor so that size and indexes stay consistent with any writer that
        // locks the same object.
        synchronized (data) {
            // Example: 100 buffered values with keep 50 read indexes 50 to 99. If keep exceeds the
            // size, every value is read; a keep of zero or less reads none.
            int count = Math.min(keep, data.size());
            int start = data.size() - count;
            for (int i = 0; i < count; ++i) {
                double value = data.get(start + i);
                // NaN values are dropped rather than stored, so fewer than count samples may load,
                // and the ones that remain are drawn next to each other.
                if (Double.isNaN(value)) {
                    continue;
                }
                values.add(Double.valueOf(value));
                if (minValue > value) {
                    minValue = value;
                }
                if (maxValue < value) {
                    maxValue = value;
                }
            }
        }
    }
}
