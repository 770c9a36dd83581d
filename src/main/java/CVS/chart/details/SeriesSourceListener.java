package CVS.chart.details;

import CVS.chart.news.NewsItem;
import CVS.chart.news.NewsListener;

/**
 * Listens to the series source and schedules an item change on the owner for each news item.
 */
class SeriesSourceListener implements NewsListener {
    final ChartDataBinder owner;

    SeriesSourceListener(ChartDataBinder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onItem(NewsItem item) {
        owner.scheduleItemChange(item);
    }
}
