/*
 * Supplies a chart's layout descriptor, data model, zoom and settings updates.
 */
package CVS.chart;

public interface ChartSource {
    SeriesDescriptor getLayoutModel();

    ContinuationRegistry getModel();

    void setSettings(SeriesDescriptor desc);

    float getZoom();
}
