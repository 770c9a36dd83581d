package CVS.indicator.builder;

import CVS.chart.drawing.ChartElement;
import CVS.chart.ColorProvider;
import CVS.chart.PairListener;
import CVS.chart.PlotItem;

/**
 * Keeps the indicator's color providers attached to whichever plot item is current.
 */
class ChartPartsUpdater implements PairListener {
    final CustomIndicator indicator;

    ChartPartsUpdater(CustomIndicator customIndicator) {
        indicator = customIndicator;
    }

    @Override
    public void itemChanged(PlotItem item, PlotItem item2) {
        // Without color signals there is nothing to move.
        if (indicator.colorSignals == null)
            return;
        ChartElement element = item.getElement();
        // Detaches from the old element before attaching to the new one, so the providers never
        // stay on both.
        for (ColorProvider colorProvider : (Iterable<ColorProvider>) indicator.colorSignals) {
            element.removeColorProvider(colorProvider);
        }
        element = item2.getElement();
        for (ColorProvider colorProvider : (Iterable<ColorProvider>) indicator.colorSignals) {
            element.addColorProvider(colorProvider);
        }
    }
}
