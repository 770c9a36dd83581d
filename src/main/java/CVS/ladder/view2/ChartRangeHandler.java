/*
 * Receives a chart value range as min and max, or a reset.
 */
package CVS.ladder.view2;

public interface ChartRangeHandler {
    void reset();

    void rangeChanged(final double min, final double max);
}
