/*
 * Receives a new value range as a min and max pair.
 */
package CVS.ladder.view2;

public interface RangeChangeListener {
    void rangeChanged(final double min, final double max);
}
