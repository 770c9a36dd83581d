/*
 * A callback that is passed the left and right PlotItem of a changed pair.
 */
package CVS.chart;

public interface PairListener {
    void onPairChanged(PlotItem left, PlotItem right);
}
