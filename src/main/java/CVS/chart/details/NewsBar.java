/*
 * Holds the news items of one price bar on one chart, together with a flag and the time of the
 * last addition. ChartNewsData creates and fills it; overlay components read it.
 */
package CVS.chart.details;

import CVS.LifecycleObject;
import CVS.chart.AbstractChartController;
import CVS.chart.PriceBar;
import CVS.chart.news.NewsItem;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class NewsBar extends LifecycleObject
{
    private AbstractChartController chart;
    private PriceBar bar;
    private ObjectList news;
    /**
     * Wall-clock milliseconds of the most recent addNews call; it stays 0 until the first item.
     */
    private long updatedAt;
    /**
     * ChartNewsData sets this only for items that arrive through onItemChanged; bars filled from
     * the cache in onDataShown stay unflagged.
     */
    private boolean flagged;

    public NewsBar(AbstractChartController chart, PriceBar bar)
    {
        this.chart = chart;
        this.bar = bar;
        this.news = new ObjectList(1);
        this.flagged = false;
    }

    @Override
    public void release()
    {
        // After release the item list is released, and getChart and getBar return null.
        if (isReleased2()) return;
        news.release();
        chart = null;
        bar = null;
        super.release();
    }

    public AbstractChartController getChart()
    {
        return chart;
    }

    public PriceBar getBar()
    {
        return bar;
    }

    public ObjectListView getNews()
    {
        return news.getView();
    }

    public void addNews(NewsItem item)
    {
        news.add(item);
        this.updatedAt = System.currentTimeMillis();
    }

    public void setFlagged(boolean flag)
    {
        this.flagged = flag;
    }

    public boolean isFlagged()
    {
        return flagged;
    }

}
