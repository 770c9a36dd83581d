/*
 * Wires a LayoutPanel into a chart panel through a ChartPanelAdapter and moves resolution settings
 * between the tab's ChartSettings2 and the panel. updateFromChart pushes the tab's settings in and
 * syncs the enabled state and the chart flag, while writeToChart copies the panel's settings back.
 * XML persistence wraps the panel's own settings in a "quick" element.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.xml.XmlNode;

/**
 * QuickChangePanel integration into Chart panel;
 */
class QuickChangeController extends LifecycleObject {
    private ChartPanelModel chartPanel;
    private LayoutPanel quickChange;
    private ChartPanelAdapter slotAdapter;

    public QuickChangeController(ComponentHost view,  ChartSettings2 tabSettings, ChartPanelModel chartPanel, ChartSource cache, byte mode) {
        this.chartPanel = chartPanel;
        this.slotAdapter = new ChartPanelAdapter(this, view, chartPanel, cache, mode);
        this.quickChange = new LayoutPanel(tabSettings, slotAdapter);
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        // The panel is released before the adapter it was built with.
        quickChange.release();
        slotAdapter.release();
        chartPanel = null;
        super.release();
    }

    public boolean isEnabled() {
        return quickChange.isReleased();
    }

    public void setEnabled(boolean enabled) {
        // The enabled state is kept in the panel's released flag. An unchanged value returns
        // early, so the chart panel is refreshed only on a real change.
        if (quickChange.isReleased() == enabled) return;
        quickChange.setReleased(enabled);
        chartPanel.refresh();
    }

    public void reset() {
        quickChange.markPendingReposition();
    }

    public void apply(AbstractChart chart) {
        quickChange.setChart(chart);
    }

    public XmlNode saveSettings() {
        XmlNode owner = new XmlNode("quick");
        this.quickChange.saveSettings(owner);
        return owner;
    }

    public void loadSettings(XmlNode owner) {
        // A missing element leaves the current panel settings as they are.
        if (owner == null) return;
        this.quickChange.loadSettings(owner);
    }

    public void updateFromChart(ChartSettings2 tabSettings) {
        ResolutionSettings settings = tabSettings.getQcc2Settings();
        quickChange.setSettings(settings);

        boolean enabled = settings.isEnabled();
        setEnabled(enabled);

        chartPanel.setFlag("Quick Change Chart", enabled);
    }

    public void writeToChart(ChartSettings2 tabSettings) {
        ResolutionSettings to = tabSettings.getQcc2Settings();
        ResolutionSettings from = quickChange.getSettings();
        to.copyFrom(from);
    }

    public AbstractChartBox getQuickChange() {
        return quickChange;
    }
}
