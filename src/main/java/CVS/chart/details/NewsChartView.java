/*
 * Runs news display for one chart frame. It builds the shared DetailsStyle, the component model
 * and two painter layers, and decides whether a ChartNewsData should exist. Data exists only while
 * a chart is set, settings are enabled and ground is Layer.FORE. setChart, setGround and
 * onSettingsChanged each check these three conditions again, and then either create data and hand
 * it to the model or detach and release it. In each path the model is given null before the old
 * data is released, so it stops listening first.
 */
package CVS.chart.details;

import CVS.LifecycleObject;
import CVS.chart.AbstractChartController;
import CVS.chart.ChartSettings2;
import CVS.chart.FontSizeController;
import CVS.quoteboard.Layer;
import CVS.q.c.layout.Overlay;
import CVS.chart.news.NewsApi2;
import CVS.q.c.timezone.ZoneController;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class NewsChartView extends LifecycleObject implements SettingsListener
{
    private static int counter = 0;

    private String logId;
    private SettingsModel settings;
    private DetailsStyle chartDelegate;
    private NewsComponentModel newsModel;
    private ChartNewsData chartData;
    private ObjectList painters;
    private AbstractChartController chart;
    private Layer ground;

    public NewsChartView(SettingsModel settings, FontSizeController fontSizes, ZoneController zoneController)
    {
        this.logId = "FRM["+(counter++)+"]";
        this.settings = settings;
        NewsApi2.getInstance().getLog().info(logId+" - create");

        chartDelegate = new DetailsStyle(settings, fontSizes, zoneController);
        newsModel = new NewsComponentModel(chartDelegate);

        // The overlay layer is added before the marker layer, and getPainters exposes them in that
        // order.
        painters = new ObjectList(2);
        painters.add(new NewsOverlayLayer(newsModel, chartDelegate));
        painters.add(new NewsMarkerLayer(newsModel, chartDelegate));
        chartData = null;
        chart = null;
        // Ground starts as FORE, so setting a chart while settings are enabled creates data at
        // once.
        ground = Layer.FORE;
        settings.addListener(this);
    }

    @Override
    public void release()
    {
        if (isReleased2()) return;
        NewsApi2.getInstance().getLog().info(logId+" - release");
        if (settings != null) {
            // The settings listener is removed first, so onSettingsChanged cannot create new data
            // during teardown.
            settings.removeListener(this);
            settings = null;
        }
        if (chartData != null) {
            newsModel.setData(null);
            chartData.release();
            chartData = null;
        }
        for (Overlay painter : (Iterable<Overlay>)painters) {
            painter.release();
        }
        painters.release();
        newsModel.release();
        chartDelegate.release();
        chart = null;
        super.release();
    }

    public ObjectListView getPainters()
    {
        return painters.getView();
    }

    /**
     * Applies the given theme to the shared style; removeListener resets it.
     */
    public void addListener(ChartSettings2 theme)
    {
        chartDelegate.applyTheme(theme);
    }

    public void removeListener(ChartSettings2 theme)
    {
        chartDelegate.resetTheme(theme);
    }

    public void setChart(AbstractChartController chart)
    {
        this.chart = chart;
        String s = chart == null? null : chart.getName().toString();
        NewsApi2.getInstance().getLog().info(logId+" - set chart: "+s);
        // The old data is kept in a local and released only at the end, after the model has been
        // detached and any new data has been attached.
        ChartNewsData old = this.chartData;
        if (this.chartData != null) {
            newsModel.setData(null);
            this.chartData = null;
        }
        chartDelegate.setSeries(chart);
        // New data is created only when all three conditions hold; otherwise the model stays
        // detached.
        if (chart != null && settings.isEnabled() && ground == Layer.FORE) {
            chartData = new ChartNewsData(chart);
            newsModel.setData(chartData);
            NewsApi2.getInstance().getLog().info(logId+" - active: "+chartData.getLogId());
        }
        if (old != null) {
            old.release();
        }
    }

    public void setGround(Layer ground)
    {
        // Setting the same ground again does nothing. Leaving FORE releases the data; returning to
        // FORE creates it again if a chart is set and settings are enabled.
        if (this.ground == ground) return;
        this.ground = ground;
        NewsApi2.getInstance().getLog().info(logId+" - set ground: "+ground);
        if (ground == Layer.FORE) {
            if (this.chartData == null && chart != null && settings.isEnabled()) {
                this.chartData = new ChartNewsData(chart);
                newsModel.setData(this.chartData);
                NewsApi2.getInstance().getLog().info(logId+" - active: "+chartData.getLogId());
            }
        } else {
            if (this.chartData != null) {
                newsModel.setData(null);
                this.chartData.release();
                this.chartData = null;
            }
        }
    }

    // SettingsListener
    @Override
    public void onSettingsChanged(SettingsModel settings)
    {
        NewsApi2.getInstance().getLog().info(logId+" - set settings: "+settings.isEnabled());
        if (settings.isEnabled()) {
            // Data is created only when none exists, so repeated enabled notifications do not
            // replace live data.
            if (this.chartData == null && chart != null && ground == Layer.FORE) {
                this.chartData = new ChartNewsData(chart);
                newsModel.setData(this.chartData);
                NewsApi2.getInstance().getLog().info(logId+" - active: "+chartData.getLogId());
            }
        } else {
            if (this.chartData != null) {
                newsModel.setData(null);
                this.chartData.release();
                this.chartData = null;
            }
        }
    }

}
