/*
 * Pixel sizes of a SpeedLabel's number, gap and label, filled in by its measure.
 */
package CVS.chart;

import java.util.Objects;

class SpeedLabelMetrics {
    public int height;
    public int totalWidth;
    public int gap;
    public int suffixWidth;
    public int textWidth;

    SpeedLabelMetrics(SpeedLabel owner) {
        Objects.requireNonNull(owner);
    }
}
