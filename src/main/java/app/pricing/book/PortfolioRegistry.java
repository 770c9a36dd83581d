package app.pricing.book;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * An object designed to play an intermediary in the communication with the pricing engine.
 * Registers instrument positions information by using the PortfolioRegistry instance
 * register and unregister methods.
 * 
 * @see Portfolio
 * @see Position2
 * @see PricingEngine
 */
public class PortfolioRegistry extends LifecycleObject implements PositionSource {
    
    /**
     * Maps portfolio name to Portfolio. Compound check-then-act steps synchronize on this map.
     */
    private Hashtable portfolios;
    
    private PricingEngine engine;
    
    /**
     * Reused by every getPositions call. The view returned there is over this list, so it holds
     * only until the next call clears it.
     */
    private ObjectList pendingData;
    
    /**
     * Creates a new registry for portfolios and positions.
     */
    public PortfolioRegistry() {
        portfolios = new Hashtable();
        
        pendingData = new ObjectList();
        
        // The engine starts its evaluation thread at once and calls back getPositions on this
        // registry.
        engine = new PricingEngine(this);
    }
    
    /**
     * Prepare the object for reclamation and release resources.
     */
    @Override
    public void release() {
        // Avoid duplication
        if(isReleased2())
            return;
        
        try {
            // Collect the current content
            ObjectList out = new ObjectList(portfolios.size());
            
            // Values are copied and the map cleared under the lock. Each portfolio is released
            // afterwards, so the registry lock is never held while a portfolio takes its own lock.
            synchronized(portfolios) {
                out.addAll(portfolios.values().iterator());
                
                portfolios.clear();
            }
            
            // Release the collected data
            Portfolio portfolio;
            
            for(Iterator o = out.iterator(); o.hasNext();) {
                portfolio = (Portfolio) o.next();
                
                portfolio.release();
            }
            
            out.release();
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - release API");
        }
        
        engine.release();
        
        pendingData.release();
        
        super.release();
    }
    
    /**
     * Evaluation stays off until this is called with true.
     */
    public void setEvaluationEnabled(boolean enabled) {
        engine.setEvaluationEnabled(enabled);
    }
    
    /**
     * Register the specified position in this registry.
     *
     * @param position the instrument position
     * @see Position2
     */
    public void register(Position2 position) {
        try {
            // Retrieve the portfolio
            Portfolio portfolio = null;
            
            // Find-or-create runs under the lock so concurrent registrations with the same name
            // share one Portfolio. A null name makes Hashtable throw; the error is reported and
            // the position is not added.
            synchronized(portfolios) {
                // Register the instrument data
                String id = position.getPortfolioName();
                
                portfolio = (Portfolio) portfolios.get(id);
                
                if(portfolio == null) {
                    portfolio = new Portfolio(id);
                    
                    portfolios.put(id, portfolio);
                }
                
                // Add the specified instrument
                portfolio.addPosition(position);
            }
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - register");
        }
    }
    
    /**
     * Unregister the instrument position from the data evaluation and price computation.
     *
     * @param position the instrument position
     * @see Position2
     */
    public void unregister(Position2 position) {
        try {
            // Retrieve the portfolio
            Portfolio portfolio = null;
            
            synchronized(portfolios) {
                // Drop the portfolio left with no instruments
                String id = position.getPortfolioName();
                
                portfolio = (Portfolio) portfolios.get(id);
                
                // The position is removed first. The entry is dropped from the map only once the
                // portfolio has no instruments left, and that portfolio is released below.
                if(portfolio != null) {
                    portfolio.removePosition(position);
                    
                    if(portfolio.getInstrumentCount() == 0)
                        portfolios.remove(id);
                    else
                        portfolio = null;
                }
            }
            
            // Release the emptied portfolio
            if(portfolio != null)
                portfolio.release();
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - unregister");
        }
    }
    
    /**
     * Rebuilds pendingData from every portfolio, with one InstrumentPositions element per
     * instrument. On failure, the view holds whatever was gathered before the error.
     */
    @Override
    public ObjectListView getPositions() {
        // Dismiss the current content
        pendingData.clear();
        
        try {
            // Collect the portfolios data
            ObjectList data = new ObjectList(portfolios.size());
            
            // Only the portfolio list is copied under the lock. Each portfolio's instruments are
            // read after the lock is released.
            synchronized(portfolios) {
                data.addAll(portfolios.values().iterator());
            }
            
            // Collect the data
            Portfolio portfolio;
            
            for(int index=0; index < data.size(); index++) {
                portfolio = (Portfolio) data.get(index);
                
                Iterator i = portfolio.getInstruments();
                
                pendingData.addAll(i);
            }
            
            data.release();
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - request data to evaluate");
        }
        
        return pendingData.getView();
    }
    
}
