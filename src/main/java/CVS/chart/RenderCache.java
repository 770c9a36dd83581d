package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.util.Hashtable;
import java.util.Objects;

//=====================================================================
class RenderCache extends LifecycleObject
{
    /**
     * one Hashtable per pane index, each keyed by indicator label
     */
    private ObjectList caches;

    /**
     * created on first use and kept for the cache's lifetime; clearAll leaves them untouched
     */
    private PriceLabel defaultCache, secondaryCache;

    final ChartPanel panel;

    //---------------------------------------------------------
    public RenderCache(ChartPanel panel)
    {
        super();

        this.caches = new ObjectList(1);

        Objects.requireNonNull(panel);

        this.panel = panel;
    }

    //---------------------------------------------------------
    @Override
    synchronized public void release()
    {
        if (this.isReleased2() == true)
            return;

        // the tables are dropped before the list itself is released
        this.clearAll();

        this.caches.release();

        super.release();
    }

    //------------------------------------------------------------------
    synchronized public void clearAll()
    {
        // every table but the last is cleared, then the list is emptied
        int i;
        for (i = 0; i < this.caches.size() - 1; i++)
            ((Hashtable) this.caches.get(i)).clear();

        this.caches.clear();
    }

    //---------------------------------------------------------
    /**
     * cache the specified paint object for this indicator
     */
    synchronized public void store(AbstractIndicator series, int pan, PriceLabel label)
    {
        // puts after release are ignored
        if (this.isReleased2() == true)
            return;

        // make sure the cache arrays have been created for this pane index
        // create a hashtable for each pane index
        for (int i = this.caches.size(); i <= pan; i++)
            this.caches.add(new Hashtable(1));

        ((Hashtable) this.caches.get(pan)).put(
            series.getLabel(),
            label);
    }

    //---------------------------------------------------------
    /**
     * retrieve the paint object for this indicator
     */
    synchronized public PriceLabel find(AbstractIndicator series, int pan)
    {
        Hashtable cache = (Hashtable) this.caches.get(pan);

        // a null table gives null rather than an exception
        if (cache == null)
            return null;
        else
            return (PriceLabel) cache.get(series.getLabel());
    }

    //---------------------------------------------------------
    /**
     * retrieve the default paint object, created on first use
     */
    public PriceLabel getDefaultCache()
    {
        if (this.defaultCache == null)
            this.defaultCache = new PriceLabel(this.panel);

        return this.defaultCache;
    }

    //---------------------------------------------------------
    /**
     * retrieve the secondary paint object, created on first use
     */
    public PriceLabel getSecondaryCache()
    {
        if (this.secondaryCache == null)
            this.secondaryCache = new PriceLabel(this.panel);

        return this.secondaryCache;
    }


}//end RenderCache
// EOF
