/*
 * Reads and writes a named chart template file for the container's chart type.
 */
package CVS.chart;

import java.util.Objects;

class DataViewHandle {

    private String name;
    final ChartContainer chart;

    public DataViewHandle(ChartContainer chart, String name) {
        Objects.requireNonNull(chart);
        this.chart = chart;
        this.name = name;
        // This load's result is discarded; getDataView loads from file again on each call.
        ChartTemplate.loadFromFile(chart.chartType, name);
    }

    public void close() {

    }

    public ChartTemplate getDataView() {
        return ChartTemplate.loadFromFile(chart.chartType, name);
    }

    public void setDataView(ChartTemplate dataView) {
        ChartTemplate.saveToFile(dataView, name);
    }
}
