/*
 * Scrolls a chart in two stages so that a newly selected primitive comes into view. onValueChanged
 * acts only on primary selections of primitives that are found and not fixed in position; it
 * scrolls horizontally at once and remembers the keys. A later flushScroll clears those keys and
 * queues the vertical scroll on the Swing event thread. Both scroll steps report and swallow any
 * Throwable.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.charts.primitives.Coordinates;
import CVS.chart.gann.AbstractPrimitive;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Rectangle;

class SelectionScrollManager extends LifecycleObject implements ValueListener {
    private ChartPrimitivesManager seriesHost;
    private ChartOperations chartScroll;
    private ChartArea chartArea;
    private String chartKey;
    private String primitiveKey;

    public SelectionScrollManager(ChartPrimitivesManager seriesHost, ChartOperations chartScroll, ChartArea chartArea) {
        super();
        this.seriesHost = seriesHost;
        this.chartScroll = chartScroll;
        this.chartArea = chartArea;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        this.seriesHost = null;
        this.chartArea = null;
        this.chartScroll = null;
        super.release();
    }

    @Override
    public void onValueChanged(String primitiveKey, String chartKey, boolean primary) {
        if (primitiveKey == null || chartKey == null) return;
        if (!primary) return;
        AbstractPrimitive primitive = this.seriesHost.findPrimitiveEntry(primitiveKey, chartKey);
        if (primitive == null) return;
        if (primitive.getPositioningSettings().isFixedPosition()) {
            return;
        }
        // Only the last pending selection is kept, because a newer one overwrites these keys
        // before any flush.
        this.chartKey = chartKey;
        this.primitiveKey = primitiveKey;
        scrollHorizontally(primitiveKey, chartKey);
    }

    public void flushScroll() {
        if (this.chartKey == null || this.primitiveKey == null) {
            return;
        }
        // The keys are copied and cleared before queuing, so repeated flush calls queue at most
        // one vertical scroll per selection.
        final String ckey = this.chartKey;
        final String pkey = this.primitiveKey;
        this.chartKey = null;
        this.primitiveKey = null;
        SwingUtils.invokeLater(() -> scrollVertically(pkey, ckey));
    }

    private void scrollHorizontally(String primitiveKey, String chartKey) {
        try {
            AbstractPrimitive primitive = this.seriesHost.findPrimitiveEntry(primitiveKey, chartKey);

            //scroll chart to the primitive's position
            Coordinates uc = primitive.getScale();
            Rectangle bounds = primitive.getBounds();
            // The horizontal centre uses integer halving of the width, so bounds x 100 and width
            // 41 give 120. This value is then mapped to chart units and turned into a scroll
            // offset.
            double middleX = bounds.x + bounds.width / 2;
            int px = Math.round((int) middleX);
            int unitsPosition = (int) Math.round(uc.toScaledValue(primitive.getStickMode(), px));
            int units = (int) this.chartScroll.getScrollOffset(unitsPosition);
            int u = Math.abs(units);
            // A positive offset scrolls forward, a negative one scrolls backward, and zero leaves
            // the chart where it is.
            if (units > 0) {
                this.chartScroll.scrollForward(u);
            } else if (units < 0) {
                this.chartScroll.scrollBackward(u);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e,getClass(), "PrimitiveSelectionScrollManager - performHorizontalScroll ");
        }
    }

    private void scrollVertically(String primitiveKey, String chartKey) {
        try {
            AbstractPrimitive primitive = this.seriesHost.findPrimitiveEntry(primitiveKey, chartKey);
            Rectangle bounds = primitive.getBounds();
            int index = parseSeriesIndex(primitiveKey);
            if (index<0) return;
            ChartPanel panel = this.chartArea.getPanel(index);
            Coordinates uc = primitive.getScale();
            double ym = Math.round(bounds.y + bounds.height / 2);
            double v = uc.toPercent(primitive.getValueMode(), (int)ym);
            // No vertical scroll happens when the panel already shows the primitive's centre
            // value. Otherwise the sign of the unit distance picks the down or up command.
            if (panel.containsValue(v)) {
                return;
            }
            int units = panel.getUnitsToPriceOnRightScale(v);
            int u = Math.abs(units);
            if (units > 0) {
                panel.scrollByUnits("Scroll Right Units Down", u);
            } else if (units < 0) {
                panel.scrollByUnits("Scroll Right Units Up ", u);
            }

        } catch (Throwable e) {
            ErrorReporter.report(e,getClass(), "PrimitiveSelectionScrollManager - performVerticalScroll ");
        }
    }

    /**
     * "chart_area" maps to 0, and any other key is parsed from the text after its last underscore.
     * So "x_2" gives 2, while a non-numeric suffix gives -1, which stops the vertical scroll.
     */
    private int parseSeriesIndex(String key) {
        if ("chart_area".equals(key)) {
            return 0;
        }

        // With no underscore, lastIndexOf returns -1, so the whole key is parsed.
        int i = key.lastIndexOf('_');
        int index = -1;
        try {
            index = Integer.parseInt(key.substring(i + 1));
        } catch (Throwable e) {
        }
        return index;
    }
}
