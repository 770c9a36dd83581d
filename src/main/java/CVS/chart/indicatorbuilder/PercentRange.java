/*
 * Computes integer percentages of the span between min and max; for example, 30 percent of 20 to
 * 70 gives 15.
 */
package CVS.chart.indicatorbuilder;

public class PercentRange {

    private int min;
    private int max;

    public PercentRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int percentOf(int percent) {
        return ((max - min) * percent) / 100;
    }
}
