/*
 * Wraps a cadenced series for OTC use and presents its legs and outrights with each OTC-enabled
 * member that is not yet OTC swapped for a wrapper from OtcManager. Both lists are built lazily
 * from the wrapped series and cached: the legs in the inherited series field, the outrights in
 * outrightCache, which release frees. If an error occurs, the wrapped series' own unconverted list
 * is returned.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

/**
  Wrapped packed strategy.
*/
public class OtcPackedStrategy extends CadencedSeries implements WrappedContract2
{
    private CadencedSeries wrapped;
    /**
     * Built on the first getOutrights call; unlike the leg cache, it is not rebuilt later.
     */
    private ObjectList outrightCache;

    public OtcPackedStrategy(CadencedSeries toWrap)
    {
        super((Instrument)toWrap.getInstrument(), toWrap.getSeriesValue(), toWrap.getCadence(), toWrap.getCategory());
        this.wrapped = toWrap;
    }

    @Override
    public void release()
    {
        if (this.isReleased2()) return;

        // outrightCache is owned here and is released before the superclass release runs.
        if(this.outrightCache != null)
        {
            this.outrightCache.release();
            this.outrightCache = null;
        }

        super.release();
    }
    
    @Override
    public Contract getUnderlying3()
    {
        return wrapped;
    }

    @Override
    public ObjectListView getLegs()
    {
        ObjectListView orig = this.wrapped.getLegs();
        ObjectListView rc = orig;

        try
        {
            // The inherited series field doubles as the cache for converted legs.
            ObjectList l = this.series;
            
            // The cache is rebuilt whenever its size differs from the wrapped leg count; for
            // example, 2 cached against 3 current legs forces a full rebuild, while equal sizes
            // reuse the cache.
            if(l == null || l.size() != orig.size())
            {
                if(l == null)
                {
                    l = new ObjectList(orig.size());
                    this.series = l;
                }
                else
                {
                    l.clear();
                }

                ContractFactory cf = ContractFactory.getInstance();
                OtcManager otc = OtcManager.getInstance();
                for (int i = 0; i < orig.size(); i++)
                {
                    Contract orig2 = (Contract)orig.get(i);
                    Contract toUse = null;
                    
                    // We do not want to wrap a wrapped
                    if(!cf.isOtc(orig2))
                    {
                        // A wrapper is requested only for enabled legs; if createContract returns
                        // null, the original leg is kept.
                        if(otc.isEnabledFor(orig2))
                        {
                            toUse = (Contract)otc.createContract(orig2);
                        }
                    }
 
                    if(toUse != null)
                    {
                        l.add(toUse);
                    }
                    else
                    {
                        l.add(orig2);
                    }
                }
            }

            // Callers receive a view of the cached list rather than the list itself.
            rc = l.getView();
        }
        catch (Throwable t) {
            // On error rc still holds the wrapped series' legs; a cache left with a different size
            // is rebuilt on the next call.
            ErrorReporter.report(t, getClass(), "OTC - packed strategy - get contracts");
        }

        return rc;
    }

    @Override
    public ObjectListView getOutrights()
    {
        ObjectListView orig = this.wrapped.getOutrights();
        ObjectListView rc = orig;

        try
        {
            ObjectList l = this.outrightCache;
            
            // Unlike getLegs, this cache is not compared with the wrapped list's size again.
            if(l == null)
            {
                l = new ObjectList(orig.size());
                this.outrightCache = l;

                ContractFactory cf = ContractFactory.getInstance();
                OtcManager otc = OtcManager.getInstance();
                for (int i = 0; i < orig.size(); i++)
                {
                    Contract orig2 = (Contract)orig.get(i);
                    Contract toUse = null;
                    
                    // Members that are already OTC are kept as they are, so nothing is wrapped
                    // twice.
                    if(!cf.isOtc(orig2))
                    {
                        if(otc.isEnabledFor(orig2))
                        {
                            toUse = (Contract)otc.createContract(orig2);
                            
                        }
                    }

                    if(toUse != null)
                    {
                        l.add(toUse);
                    }
                    else
                    {
                        l.add(orig2);
                    }
                }
            }

            rc = l.getView();
        }
        catch (Throwable t) {
            // On error the wrapped series' own outrights are returned.
            ErrorReporter.report(t, getClass(), "OTC - packed strategy - get outrights");
        }

        return rc;
    }

    
}
