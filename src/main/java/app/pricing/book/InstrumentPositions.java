package app.pricing.book;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.util.ErrorReporter;

/**
 * Represents a collection of instrument positions grouped by Side.
 * The instrument is stored by this container and further returned by the getter.
 * 
 * @see Position2
 * @see Side
 */
class InstrumentPositions extends LifecycleObject {
    
    private Contract instrument;
    
    /**
     * Each list is created on the first position of its side, so either may be null.
     */
    private ObjectList buyPositions;
    private ObjectList sellPositions;
    
    /**
     * Creates a new data container holding positions for the specified Instrument.
     *
     * @param instrument the instrument
     */
    public InstrumentPositions(Contract instrument) {
        super();
        
        this.instrument = instrument;
    }
    
    @Override
    public void release() {
        // Avoid duplication
        if(isReleased2())
            return;
        
        try {
            if(buyPositions != null)
                buyPositions.release();
            
            if(sellPositions != null)
                sellPositions.release();
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - release instrument data: " + instrument);
        }
        
        super.release();
    }
    
    /**
     * Retrieves the instrument associated with this container.
     *
     * @return the instrument associated with this container
     */
    public Contract getInstrument() {
        return instrument;
    }
    
    /**
     * Adds the specified Position to this container.
     * The position is classified by the Side property and then added.
     *
     * @param position the position
     * @see Side
     * @see Position2
     */
    public void addPosition(Position2 position) {
        try {
            // Any side other than BUY, including null, is filed with the sell positions.
            if(position.getSide() == Side.BUY) {
                if(buyPositions == null)
                    buyPositions = new ObjectList(1);
                
                buyPositions.add(position);
            } else {
                if(sellPositions == null)
                    sellPositions = new ObjectList(1);
                
                sellPositions.add(position);
            }
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - add position to instrument data: " + instrument);
        }
    }
    
    /**
     * Removes the specified Position from this container.
     *
     * @param position the position
     * @see Position2
     */
    public void removePosition(Position2 position) {
        try {
            if(position.getSide() == Side.BUY) {
                // Removal is by reference, so an equal but distinct Position2 is not removed. The
                // side must match the one used when adding, or the wrong list is searched.
                if(buyPositions != null)
                    buyPositions.removeIdentity(position);
            } else {
                if(sellPositions != null)
                    sellPositions.removeIdentity(position);
            }
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - remove position from instrument data: " + instrument);
        }
    }
    
    /**
     * Returns a view over the live list, or null when no position of that side was ever added. Any
     * side other than BUY reads the sell list.
     */
    public ObjectListView getPositions(Side side) {
        ObjectListView out = null;
        
        try {
            if(side == Side.BUY) {
                if(buyPositions != null)
                    out = buyPositions.getView();
            } else if(sellPositions != null)
                out = sellPositions.getView();
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - get positions from instrument data: " + instrument);
        }
        
        return out;
    }
    
    /**
     * Totals both sides. Portfolio uses this total to decide when to drop and release this
     * container.
     */
    public int getPositionCount() {
        int out = 0;
        
        try {
            if(buyPositions != null)
                out += buyPositions.size();
            
            if(sellPositions != null)
                out += sellPositions.size();
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - get positions count in instrument data: " + instrument);
        }
        
        return out;
    }
    
}
