package CVS.chart.details;

import CVS.chart.AbstractChartController;
import CVS.chart.PriceBar;
import CVS.chart.news.NewsCache;
import CVS.chart.news.NewsItem;

/**
 * A listener of a {@link ChartDataBinder}.
 */
public interface DataListener {

    /**
     * Notifies clients about selection of a new series.
     */
    void onSeriesSelected(AbstractChartController model, NewsCache source);

    /**
     * Notifies clients that the data was reloaded.
     */
    void onReload();

    /**
     * Notifies clients that an item of the series source changed. Like the other callbacks, it
     * arrives from a task run by the NewsEventBus, and only while the binder is not released.
     */
    void onItemChanged(NewsCache seriesSource, NewsItem item);

    /**
     * Notifies clients that data was shown on the screen.
     */
    void onDataShown(AbstractChartController model, PriceBar data);

    /**
     * Notifies clients that data became invisible on the screen.
     */
    void onDataHidden(AbstractChartController model, PriceBar data);

    /**
     * Notifies clients that shown data was refreshed.
     */
    void onDataRefreshed(AbstractChartController model, PriceBar data);

}
