package app.pricing.book;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * A named collection of instrument positions, grouped by instrument.
 * Each portfolio has a unique <code>String</code> identifier.
 * 
 * @see PortfolioRegistry#register(Position2)
 * @see PortfolioRegistry#unregister(Position2)
 */
class Portfolio extends LifecycleObject {
    
    private String name;
    
    /**
     * Maps instrument to InstrumentPositions. Compound updates lock this map as well as the
     * portfolio's own monitor.
     */
    private Hashtable positionsByInstrument;
    
    /**
     * Creates a new object with the specified name.
     *
     * @param name the name of the collection
     */
    public Portfolio(String name) {
        super();
        
        this.name = name;
        positionsByInstrument = new Hashtable();
    }
    
    /**
     * Prepare the object for reclamation and release resources.
     */
    @Override
    public synchronized void release() {
        // Avoid duplication
        if(isReleased2())
            return;
        
        // Entries are copied and cleared under the map lock, then released. Once released,
        // addPosition and removePosition return early, so no new entries appear.
        try {
            // Collect the current data
            ObjectList out = new ObjectList(positionsByInstrument.size());
            
            synchronized(positionsByInstrument) {
                out.addAll(positionsByInstrument.values().iterator());
                
                positionsByInstrument.clear();
            }
            
            // Release the collected data
            for(Iterator o = out.iterator(); o.hasNext();)
                ((InstrumentPositions) o.next()).release();
            
            // Clear the data
            out.release();
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - release portfolio: " + name);
        }
        
        super.release();
    }
    
    /**
     * Adds the specified position to this collection.
     * The position is classified and added under its instrument key.
     *
     * @param position the instrument position
     * @see Position2
     */
    public synchronized void addPosition(Position2 position) {
        // Ignore once released
        if(isReleased2())
            return;
        
        try {
            // Register the position
            InstrumentPositions data = null;
            
            // Find-or-create keyed by the position's instrument, so positions for one instrument
            // share a single InstrumentPositions.
            synchronized(positionsByInstrument) {
                // Retrieve the current holding
                Contract instrument = position.getInstrument();
                
                data = (InstrumentPositions) positionsByInstrument.get(instrument);
                
                if(data == null) {
                    data = new InstrumentPositions(instrument);
                    
                    positionsByInstrument.put(instrument, data);
                }
            }
            
            data.addPosition(position);
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - add position to portfolio: " + name);
        }
    }
    
    /**
     * Removes the specified position from this collection.
     *
     * @param position the instrument position
     * @see #addPosition(Position2)
     */
    public synchronized void removePosition(Position2 position) {
        // Ignore once released
        if(isReleased2())
            return;
        
        try {
            // Unregister the position
            InstrumentPositions data = null;
            
            synchronized(positionsByInstrument) {
                // Retrieve the current holding
                Contract instrument = position.getInstrument();
                
                data = (InstrumentPositions) positionsByInstrument.get(instrument);
                
                // The position is taken out first; the entry leaves the map only once the
                // container is empty. The container is released below once it is empty.
                if(data != null) {
                    data.removePosition(position);
                    
                    if(data.getPositionCount() == 0)
                        positionsByInstrument.remove(instrument);
                }
            }
            
            if(data != null && data.getPositionCount() == 0)
                data.release();
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - remove position from portfolio: " + name);
        }
    }
    
    /**
     * Retrieves the number of instruments having active positions for this portfolio.
     *
     * @return the number of instruments contained by this portfolio
     */
    public int getInstrumentCount() {
        // Counts instruments, not positions. This is read without the portfolio monitor and relies
        // on Hashtable's own synchronization.
        int out = 0;
        
        try {
            out = positionsByInstrument.size();
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - get instruments count in portfolio: " + name);
        }
        
        return out;
    }
    
    /**
     * Returns an iterator over the live map values, which are InstrumentPositions, not over a
     * copy. Callers iterate it after this method has returned. Null on failure.
     */
    public synchronized Iterator getInstruments() {
        Iterator out = null;
        
        try {
            out = positionsByInstrument.values().iterator();
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - get instruments in portfolio: " + name);
        }
        
        return out;
    }
    
}
