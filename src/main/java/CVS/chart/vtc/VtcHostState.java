package CVS.chart.vtc;

import CVS.chart.BoundsProvider;
import CVS.chart.ChartPanelModel;

import java.util.Objects;

/**
 * The VtcHost a VtcChart hands its renderer: readiness comes from the chart's availability,
 * geometry from the chart provider, repaints go to the panel model, and the bar under the cursor
 * goes to the chart's tooltip overlay.
 */
class VtcHostState implements VtcHost {

    private VtcChart chart;
    private ChartPanelModel panel;
    private ChartProvider provider;

    VtcHostState(VtcChart chart, ChartPanelModel panel, ChartProvider provider) {
        Objects.requireNonNull(chart);
        this.chart = chart;
        this.panel = panel;
        this.provider = provider;
    }

    @Override
    public boolean isReady() {
        return chart != null && chart.isAvailable();
    }

    @Override
    public BoundsProvider getChartSource() {
        return provider == null ? null : provider.getProvided();
    }

    @Override
    public void invalidate() {
        if (panel != null) {
            panel.refresh();
        }
    }

    @Override
    public void onBarSelected(VtcBar item) {
        if (chart != null) {
            chart.setHighlighted(item);
        }
    }

    void release() {
        chart = null;
        panel = null;
        provider = null;
    }
}
