/*
 * Colors candles by run direction. It registers one component whose renderer is a
 * HistogramDataView wired to the indicator's color source. colorFor picks that view's positive or
 * negative fill color for the run that covers a bar.
 */
package CVS.q.c.m.mbox;

import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;

import java.awt.Color;

public class MboxWave extends MboxIndicator {
    /**
     * This field stays null until the renderer is created, and until then colorFor returns null
     * for every bar.
     */
    private HistogramDataView candleView;

    public MboxWave() {
        setCategory(IndicatorGroup.MARKERS);
        setType("MBOX Wave");
        setDescription("MBOX Wave");
        setShowAll(true);
        addComponent("MBOX Wave", "Colord Candle Pattern DataView");
    }

    @Override
    public void dispose() {
        if (isDisposed())
            return;
        super.dispose();
    }

    @Override
    protected PlotItem createComponentRenderer(String key, String componentName, DataSetProvider source) {
        // This string must match the name passed to addComponent character for character, or the
        // base renderer is used and candleView stays null.
        if (componentName.equals("Colord Candle Pattern DataView")) {
            candleView = new HistogramDataView(this, componentName, source);
            addDataView(candleView);
            return candleView;
        } else
            return super.createComponentRenderer(key, componentName, source);
    }

    @Override
    protected Color colorFor(Object t) {
        MboxEntry v;
        // A null result comes either from a missing view or from a bar with no run. Otherwise the
        // run's direction chooses between the view's two fill colors.
        return candleView == null || (v = findOrCreateEntry(t)) == null ? null
                : (v.isBullish() ? candleView.getPositiveFillColor() : candleView.getNegativeFillColor());
    }
}
