/*
 * Carries, without change, the component, chart model, key, chart settings, offset, view,
 * character mapper and a flag given to the constructor, returning each through its own getter.
 */
package CVS.charts.primitives;

import CVS.chart.CharMapper;
import CVS.chart.ChartPanelModel;
import CVS.chart.ChartSettings2;

import java.awt.Component;

public class GlyphDescriptor {
    private final Component component;
    private final ChartPanelModel context;
    private final String key;
    private final ChartSettings2 settings;
    private final CoordinatesOffset format;
    private final ChartView layout;
    private final CharMapper resolution;
    /**
     * This flag is the value that isDraggingEnabled returns.
     */
    private final boolean showAll;

    /**
     * Stores every argument as given, with no null checks.
     */
    public GlyphDescriptor(Component component, ChartPanelModel context, String key, ChartSettings2 chartSettings, CoordinatesOffset format, ChartView layout, CharMapper resolution, boolean showAll) {
        this.component = component;
        this.context = context;
        this.key = key;
        this.settings = chartSettings;
        this.format = format;
        this.layout = layout;
        this.resolution = resolution;
        this.showAll = showAll;
    }

    public Component getComponent() {
        return component;
    }

    public ChartPanelModel getModel() {
        return context;
    }

    public String getKey() {
        return key;
    }

    public ChartSettings2 getChartSettings() {
        return settings;
    }

    public CoordinatesOffset getOffset() {
        return format;
    }

    public ChartView getView() {
        return layout;
    }

    public CharMapper getCharMapper() {
        return resolution;
    }

    public boolean isDraggingEnabled() {
        return showAll;
    }
}
