/*
 * Moves the indicator's color rules when a plot pairing changes: every provider in colorSignals is
 * removed from the first item's graphics state and then added to the second item's, in list order.
 */
package CVS.indicator.builder;

import CVS.chart.GraphicsState;
import CVS.chart.ColorProvider;
import CVS.chart.PairListener;
import CVS.chart.PlotItem;

class ChartPartsUpdater implements PairListener {
    final CustomIndicator indicator;

    ChartPartsUpdater(CustomIndicator customIndicator) {
        indicator = customIndicator;
    }

    @Override
    public void onPairChanged(PlotItem item, PlotItem item2) {
        // A null list leaves both items untouched.
        if (indicator.colorSignals == null)
            return;
        GraphicsState element = item.getGraphicsState();
        for (ColorProvider colorProvider : (Iterable<ColorProvider>) indicator.colorSignals) {
            element.removeColorRule(colorProvider);
        }
        element = item2.getGraphicsState();
        for (ColorProvider colorProvider : (Iterable<ColorProvider>) indicator.colorSignals) {
            element.addColorRule(colorProvider);
        }
    }
}
