package CVS.chart.overlay.stories;

import CVS.LifecycleObject;
import CVS.chart.details.DetailsStyle;
import CVS.chart.details.NewsBar;
import CVS.chart.news.NewsItem;

/**
 * Snapshot of a bar's news entries plus the paging model over them.
 */
class ChartNewsStories extends LifecycleObject
{
    private DetailsStyle theme;
    private ChartNewsDate header;
    private HistoryEntry[] items;
    private PageModel counter;

    /**
     * Constructor.
     *
     * @param chart - chart news bar.
     */
    public ChartNewsStories(NewsBar chart, DetailsStyle theme)
    {
        this.theme = theme;

        // Create date header:
        header = new ChartNewsDate(chart, theme);

        // Copy history:
        synchronized(chart.getNews().getList())
        {
            int count = chart.getNews().size();
    
            // Entries are copied under the news lock, so a concurrent change cannot alter the size
            // mid-copy.
            items = new HistoryEntry[count];
            for(int i=0; i<count; i++)
            {
                NewsItem ni = (NewsItem)chart.getNews().get(i);
                items[i] = new HistoryEntry(ni, theme);
            }
        }
        // Create paging model:
        counter = new PageModel(items.length);
    }

    /**
     * Release resources.
     */
    @Override
    public synchronized void release()
    {
        if(isReleased2()) return;

        // Dispose counter:
        counter.release();

        // Dispose history:
        for(HistoryEntry hi : items)
        {
            hi.release();
        }
        // items is nulled so getItem returns null after release.
        items = null;

        // Dispose date header:
        header.release();

        theme = null;
        super.release();
    }

    /**
     * Returns date header.
     *
     * @return date header.
     */
    public synchronized ChartNewsDate getHeader()
    {
        return header;
    }

    /**
     * Returns paging status model.
     *
     * @return page model.
     */
    public synchronized PageModel getCounter()
    {
        return counter;
    }

    /**
     * Retrieves history entry by its index.
     *
     * @param index - entry index.
     * @return history entry model.
     */
    public synchronized HistoryEntry getItem(int index)
    {
        // Check if disposed:
        HistoryEntry[] e = items;
        if(e == null) return null;

        // Check parameter:
        if(index < 0) return null;
        if(index >= e.length) return null;

        // Index order is reversed: with 5 entries, index 0 returns e[4] and index 4 returns e[0].
        return e[e.length-1-index];
    }

    /**
     * Reloads history.
     *
     * @param chart - chart news bar.
     */
    public synchronized void reload(NewsBar chart)
    {
        // Copy history:
        synchronized(chart.getNews().getList())
        {
            int count = chart.getNews().size();
            HistoryEntry[] list = new HistoryEntry[count];

            for(int i=0; i<count; i++)
            {
                NewsItem ni = (NewsItem)chart.getNews().get(i);
                list[i] = new HistoryEntry(ni, theme);
            }

            // A new array is built and swapped in as one reference, so getItem never sees a partly
            // filled list.
            items = list;
        }

        // Update paging model:
        counter.setTotalItems(items.length);
    }
}
