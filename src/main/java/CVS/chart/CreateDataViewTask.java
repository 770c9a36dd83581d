/*
 * Worker thread that makes the named data view active in the default template for the chart's
 * type. It copies the chart settings, overlays the saved default's general settings when one
 * exists, sets Active DataView and saves the result as the new default.
 */
package CVS.chart;

import java.util.Objects;

class CreateDataViewTask extends CVS.util.WorkerThread {

    final String name;
    final ChartContainer chart;

    CreateDataViewTask(ChartContainer chart, String threadName, String name) {
        super(threadName);
        this.name = name;
        Objects.requireNonNull(chart);
        this.chart = chart;
    }

    @Override
    protected void doWork() {
        ChartSettings2 settings = chart.copySettings();
        ChartTemplate template = ChartTemplate.loadDefault(chart.chartType);
        if (template != null)
            settings.loadSettings(template.getGeneral());
        settings.getChartModel().getSettings().getProperty("Active DataView").setValue(name);
        ChartTemplate.saveDefault(new ChartTemplate(chart.chartType, settings.toXmlElement()));
        // The copy is released once its XML has been saved.
        settings.release();
    }
}
