/*
 * Pixel sizes of a PercentLabel's digits, gap and suffix, filled in by its measure.
 */
package CVS.chart;

import java.util.Objects;

class PercentLabelMetrics {
    public int height;
    public int totalWidth;
    public int gap;
    public int suffixWidth;
    public int textWidth;

    PercentLabelMetrics(PercentLabel owner) {
        Objects.requireNonNull(owner);
    }
}
