/*
 * Keeps the news attached to the visible bars of one chart. For each price bar it asks a NewsCache
 * for the items in that bar's time span, wraps them in a NewsBar, and stores the result both in a
 * list in insertion order and in a hashtable keyed by the price bar. A ChartDataBinder is built
 * with the chart, the cache and this object as its DataListener, and its callbacks drive
 * everything. onSeriesSelected starts the cache and scans the existing bars, onDataShown and
 * onDataHidden add and drop bars, onItemChanged attaches live items, and onReload disposes.
 * Listener events fire only once initialized is set, so the first scan ends in a single
 * onInitialized rather than one add per bar.
 */
package CVS.chart.details;

import CVS.LifecycleObject;
import CVS.chart.AbstractChartController;
import CVS.chart.PriceBar;
import CVS.chart.SeriesCollection;
import CVS.chart.news.NewsApi2;
import CVS.chart.news.NewsCache;
import CVS.chart.news.NewsItem;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.util.Hashtable;

class ChartNewsData extends LifecycleObject implements DataListener
{
    /**
     * Static sequence for log ids: the first instance logs as DTA[0], the next as DTA[1], and so
     * on.
     */
    static private int counter = 0;
    private AbstractChartController chart;
    private NewsCache loader;
    private ChartDataBinder worker;
    /**
     * Maps each PriceBar to its NewsBar; barList holds the same price bars in insertion order, and
     * every add or remove here changes both together.
     */
    private Hashtable barsByBar;
    private ObjectList barList;
    private ObjectList listeners;
    /**
     * Volatile so that the write at the end of onSeriesSelected is visible to other threads that
     * call isInitialized.
     */
    private volatile boolean initialized;
    private String logId;

    public ChartNewsData(AbstractChartController chart)
    {
        this.logId = "DTA["+(counter ++)+"]";
        this.chart = chart;
        NewsApi2.getInstance().getLog().info(logId+" - create: "+chart.getName());

        barsByBar = new Hashtable();
        barList = new ObjectList();
        listeners = new ObjectList(1);
        loader = new NewsCache(chart.getContract());
        // The binder gets this object as its listener, so its callbacks arrive through the
        // DataListener methods below.
        worker = new ChartDataBinder(chart, loader, this);
        initialized = false;
    }

    @Override
    public void release()
    {
        // Marking the object released first makes every later DataListener callback except
        // onReload return at once; disposal of the binder, cache, listeners and bars is done in
        // onReload, not here.
        if (isReleased2()) return;
        super.release();
        NewsApi2.getInstance().getLog().info(logId+" - release: "+chart.getName());
        worker.scheduleReload();
    }

    public String getLogId()
    {
        return logId;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Returns null for a price bar that has no news entry.
     */
    public NewsBar getBar(PriceBar bar)
    {
        return (NewsBar)barsByBar.get(bar);
    }

    public ObjectListView getBars()
    {
        return barList.getView();
    }

    /**
     * Start is the chart time of the bar's openInterest, and end is one unit before the next bar's
     * start, or the contract age for the last bar. Both are shifted by now = current time minus
     * age before the cache query. For example, with start 1000, next bar at 2000, age 5000 and
     * current time 105000, now is 100000 and the query covers 101000 to 101999. Returns null when
     * no chart is set.
     */
    private ObjectList collectNews(PriceBar bar)
    {
        ObjectList news = null;
        AbstractChartController chart = this.chart;
        if (chart != null) {
            long start = chart.toChartTime(bar.openInterest);
            PriceBar next = chart.getBars().get(bar.index+1);
            long end;
            if (next != null) {
                end = chart.toChartTime(next.openInterest)-1;
            } else {
                end = chart.getContract().getAge();
            }
            long now = System.currentTimeMillis()-chart.getContract().getAge();
            news = loader.findItems(start+now, end+now);
        }
        return news;
    }

    public void addListener(ChartNewsListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(ChartNewsListener listener)
    {
        listeners.removeIdentity(listener);
    }

    /**
     * Each fire method holds the listeners monitor while calling out, so listener code runs inside
     * that lock.
     */
    private void fireInitialized()
    {
        synchronized (listeners) {
            for (ChartNewsListener listener : (Iterable<ChartNewsListener>)listeners) {
                listener.onInitialized(this);
            }
        }
    }

    private void fireBarAdded(NewsBar bar)
    {
        synchronized (listeners) {
            for (ChartNewsListener listener : (Iterable<ChartNewsListener>)listeners) {
                listener.onBarAdded(this, bar);
            }
        }
    }

    private void fireBarRemoved(NewsBar bar)
    {
        synchronized (listeners) {
            for (ChartNewsListener listener : (Iterable<ChartNewsListener>)listeners) {
                listener.onBarRemoved(this, bar);
            }
        }
    }

    private void fireBarUpdated(NewsBar bar)
    {
        synchronized (listeners) {
            for (ChartNewsListener listener : (Iterable<ChartNewsListener>)listeners) {
                listener.onBarUpdated(this, bar);
            }
        }
    }

    // DataListener
    @Override
    public void onSeriesSelected(AbstractChartController chart, NewsCache loader)
    {
        if (isReleased2()) return;

        NewsApi2.getInstance().getLog().info(logId+" - initialize: "+chart.getName());
            try {
                // The cache is started before the scan. Each existing bar then goes through
                // onDataShown, which fires no events yet because initialized is still false.
                loader.start();
                SeriesCollection bars = chart.getBars();
                for (int i = 0; i < bars.size(); i ++) {
                    onDataShown(chart, bars.get(i));
                }
                
                // Set only after the scan, so listeners get one onInitialized and rebuild from
                // getBars. If any step throws, the error is reported and initialized stays false.
                initialized = true;
                fireInitialized();

            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "Chart news data - initialize");
            }
    }

    @Override
    public void onReload()
    {
        // Has no released guard, so it disposes even after release. An exception in one step skips
        // the steps after it and is reported.
        NewsApi2.getInstance().getLog().info(logId+" - dispose: "+chart.getName());
            try {
                worker.release();
                loader.release();
                listeners.release();
                barsByBar.clear();
                barList.release();
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "Chart news data - dispose");
            }
    }

    @Override
    public void onItemChanged(NewsCache loader, NewsItem item)
    {
        if (isReleased2()) return;

        if (item == null) return;
        AbstractChartController chart = this.chart;
        if (chart == null) return;

        NewsApi2.getInstance().getLog().info(logId+" - news received: "+item);
            try {
                // Undoes the offset that collectNews adds: the item's end time minus now is turned
                // into chart time, and the drawer maps it to a bar index. Items that fall outside
                // the bars (negative index or no bar) are dropped.
                long now = System.currentTimeMillis()-chart.getContract().getAge();
                long time = chart.toChartTime(item.getEndTime()-now);
                int index = chart.getChartDrawer().indexOf(time);
                if (index < 0) return;
                PriceBar bar = chart.getBars().get(index);
                if (bar == null) return;

                // The first item for a bar creates a flagged NewsBar and fires onBarAdded. Later
                // items are appended to the existing NewsBar, which is flagged again and fires
                // onBarUpdated. Before initialization no event fires, but the maps still change,
                // so the rebuild picks the bar up.
                NewsBar newsBar = (NewsBar)barsByBar.get(bar);
                if (newsBar == null) {
                    barList.add(bar);
                    newsBar = new NewsBar(chart, bar);
                    newsBar.addNews(item);
                    newsBar.setFlagged(true);
                    barsByBar.put(bar, newsBar);
                    if (initialized) {
                        fireBarAdded(newsBar);
                    }
                } else {
                    newsBar.addNews(item);
                    newsBar.setFlagged(true);
                    if (initialized) {
                        fireBarUpdated(newsBar);
                    }
                }

            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "Chart news data - news received");
            }
    }

    /**
     * Refreshed bars are ignored: a bar's news is collected when it is shown, and later arrivals
     * come through onItemChanged.
     */
    @Override
    public void onDataRefreshed(AbstractChartController chart, PriceBar bar)
    {
    }

    @Override
    public void onDataShown(AbstractChartController chart, PriceBar bar)
    {
        if (isReleased2()) return;

        if (bar == null) return;
            try {
                ObjectList news = collectNews(bar);
                // A null list skips the bar. A non-null list creates a NewsBar even when it holds
                // no items, and these bars stay unflagged.
                if (news != null) {
                    barList.add(bar);
                    NewsBar newsBar = new NewsBar(chart, bar);

                    for (NewsItem item : (Iterable<NewsItem>)news) {
                        newsBar.addNews(item);
                    }

                    barsByBar.put(bar, newsBar);
                    // The list from the cache is released once its items have been copied into the
                    // NewsBar.
                    news.release();
                    if (initialized) {
                        fireBarAdded(newsBar);
                    }
                }

            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "Chart news data - bar added");
            }
    }

    @Override
    public void onDataHidden(AbstractChartController chart, PriceBar bar)
    {
        if (isReleased2()) return;

        if (bar == null) return;
            try {
                // Only bars found in barList are handled. The entry at that index is removed from
                // the list, the mapping is dropped, the NewsBar is released, and then onBarRemoved
                // fires if initialized.
                int index = barList.indexOf(bar);
                if (index >= 0) {
                    barList.removeRange(index, 1);
                    NewsBar newsBar = (NewsBar)barsByBar.remove(bar);
                    if (newsBar != null) {
                        newsBar.release();
                        if (initialized) {
                            fireBarRemoved(newsBar);
                        }
                    }
                }

            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "Chart news data - bar removed");
            }
    }

}
